/*
 * Finds the app's launcher activity the way a home screen does, by resolving a MAIN and LAUNCHER
 * intent within this package, then starts it under Robolectric. Its toolbar title, the URL its
 * WebView loaded and the banner in the content ad layout are printed and then checked against the
 * expected page.
 */
package com.mivorio.dev604137.app611144;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does, and prints what it shows (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTitleDefaultPageAndBanner() throws Exception {
        // setPackage keeps other packages' launchers out, so exactly one match is expected.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        // The class is loaded by the resolved name, so the test follows whichever activity the
        // manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        String url = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
        LinearLayout banner = activity.findViewById(R.id.contentAdLayout);
        // The banner's first child is read as a TextView whose text names the placement, so "Ad:
        // CONTENT" shows that the CONTENT placement was loaded.
        String bannerText = ((TextView) banner.getChildAt(0)).getText().toString();
        System.out.println("Activity: " + launcher.getName());
        System.out.println("Toolbar title: " + title);
        System.out.println("WebView URL: " + url);
        System.out.println("Banner layout: " + banner.getChildCount() + " view(s): " + bannerText);

        assertEquals(activity.getString(R.string.Custompage672357_activity_title), title.toString());
        assertEquals("file:///android_asset/Custompage672357/index.html", url);
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad: CONTENT", bannerText);
    }
}
