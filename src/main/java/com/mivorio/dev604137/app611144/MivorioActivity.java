package com.mivorio.dev604137.app611144;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's pages: sets the page's layout, its toolbar and Up to its parent page, and
 * tells AdLoader which page is in front.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Detail pages lay their overrides over the theme before any view is inflated.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdLoader.setCurrentPage(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sets the page's layout. onCreate calls it before the subclass looks up its views. */
    protected abstract void setContentView();

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    /** Class names of the pages above this one, nearest first. */
    public abstract String[] getParentClassNamesArray();

    protected boolean isDetailActivity() {
        return false;
    }

    /** The style a detail page lays over the theme. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called when an interstitial is done, so the page can load its banner again. */
    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** False where the page resolves its window colour itself. */
    protected abstract boolean getHandleCustomWindowColor();

    public static class ThemeHelper {

        /**
         * Whether Up leads somewhere: only the material style has the toolbar's Up button, and
         * the first parent page must be an activity of this app other than the caller.
         */
        public boolean isReachable(Activity activity, String style) {
            String[] parents = ((MivorioActivity) activity).getParentClassNamesArray();
            if (!"material".equals(style) || parents.length == 0 || parents[0].equals(activity.getClass().getName())) {
                return false;
            }
            try {
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, parents[0]), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
