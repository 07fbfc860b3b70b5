/*
 * Drives the app's store link, interstitial helper, audio status receiver and column grid under
 * Robolectric, and reads the results from the shadow package manager, toasts, dialogs and the main
 * looper. The static build flags and pending-audio fields outlive a single test, so tests that
 * touch them either reset them afterwards or set them first. Several steps idle the main looper
 * because ad loading and broadcast delivery only take effect on its next turn.
 */
package com.mivorio.dev604137.app611144;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The store link, the interstitial, the audio status receiver and the tablet grid. */
@RunWith(RobolectricTestRunner.class)
public class StoreAdsAudioGridTest {

    /**
     * This is the path every store link form is expected to end in, appended unchanged to the
     * market, web or custom base.
     */
    private static final String STORE_PATH = "details?id=com.mivorio.dev604137.app611144";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a made-up activity in another package that answers VIEW links of the given scheme.
     * Each scheme gets its own component, so a second call adds a handler next to the first rather
     * than replacing it.
     */
    private void appFor(String scheme) {
        ComponentName handler = new ComponentName("org.example.other", "org.example.other." + scheme);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    private String startedLink() {
        // Pops the next intent that the shadow application recorded. This throws
        // NullPointerException if nothing was started.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void storeLinkOpensTheStoreAppElseTheWebPage() {
        // With checkActivities on, starting an intent that nothing resolves throws instead of
        // being recorded, which is how the first runIntent ends in its toast.
        shadowOf(app).checkActivities(true);
        new Market258497().runIntent(app);
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
        appFor("http");
        // Only the http handler exists here, so the link falls back to the web page address.
        new Market258497().runIntent(app);
        assertEquals("http://play.google.com/store/apps/" + STORE_PATH, startedLink());
        appFor("market");
        // Once both handlers exist, the market scheme wins over the web page.
        new Market258497().runIntent(app);
        assertEquals("market://" + STORE_PATH, startedLink());
    }

    @Test
    public void storeLinkFollowsTheBuildsStore() {
        try {
            // checkActivities is off in this test, so the intent is recorded whether or not
            // anything resolves it.
            BuildFlags.customMarketLink = "https://store.example.org/";
            new Market258497().runIntent(app);
            assertEquals("https://store.example.org/" + STORE_PATH, startedLink());
            // The second flag takes priority even while customMarketLink is still set.
            BuildFlags.amazonBuild = true;
            new Market258497().runIntent(app);
            assertEquals("amzn://apps/com.mivorio.dev604137.app611144", startedLink());
        } finally {
            // Both flags are statics, so they are reset here and later tests see the default link.
            BuildFlags.amazonBuild = false;
            BuildFlags.customMarketLink = "";
        }
    }

    @Test
    public void interstitialRunsTheActionOnceAtItsMoment() {
        Custompage672357 page = Robolectric.buildActivity(Custompage672357.class).setup().get();
        // The cast lets the test set the helper's timing field directly.
        InterstitialHelper ad = (InterstitialHelper) AdLoader.getInterstitial(app);
        AtomicInteger runs = new AtomicInteger();
        // How often the action has run right after showAd, and after the ad closes.
        int[][] expected = {{1, 1}, {1, 1}, {0, 1}, {0, 1}};
        // timing doubles as the row index into expected, so this loop needs the constants to run
        // from 0 to 3 in this order.
        for (int timing = ActionTiming.BEFORE_SHOW; timing <= ActionTiming.ON_FIRST_COMPLETION; timing++) {
            ad.timing = timing;
            runs.set(0);
            // No ad yet: the action runs at once, and one is loaded for next time.
            assertFalse(ad.showAd(runs::incrementAndGet));
            assertEquals(1, runs.get());
            // This lets the posted load finish, so the second showAd finds a loaded ad.
            shadowOf(Looper.getMainLooper()).idle();

            runs.set(0);
            // The current banner is kept so the end of the pass can check that a new view replaced
            // it.
            View banner = ((LinearLayout) page.findViewById(R.id.contentAdLayout)).getChildAt(0);
            assertTrue(ad.showAd(runs::incrementAndGet));
            // For timing 2, runs is 0 here and only becomes 1 once the dialog goes away.
            assertEquals(expected[timing][0], runs.get());
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // The positive button reports a click before the dialog closes, while plain dismissal
            // reports only a close.
            if (timing == ActionTiming.ON_FIRST_COMPLETION) {
                shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else {
                shown.dismiss();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[timing][1], runs.get());
            // The page in front loads its banner again.
            assertNotSame(banner, ((LinearLayout) page.findViewById(R.id.contentAdLayout)).getChildAt(0));
        }
    }

    @Test
    public void pausedAudioStatusEndsTheWaitForAudio() {
        Intent status = new Intent("").setClass(app, InterstitialHelperBase.AudioServiceReceiver.class);
        // This is set first because the static may hold whatever an earlier test left in it.
        InterstitialHelperBase.audioPending = true;
        app.sendBroadcast(status.putExtra("", "Playing"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InterstitialHelperBase.audioPending);
        // putExtra on the same Intent replaces the earlier status under that key.
        app.sendBroadcast(status.putExtra("", "Paused"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InterstitialHelperBase.audioPending);
        // The item is read from the same hidden extra name as the status, so none comes with it.
        assertNull(InterstitialHelperBase.pendingAudioItem);
    }

    /** A grid of 3 columns in a list 2560px wide, shown, removed from its window and shown again. */
    private int gridSpanCount(String qualifiers) {
        // mdpi makes one dp equal one px, and the expected counts depend on that.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        // 3 is the requested count. Layout may widen it, and getSpanCount reports the result.
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Twelve items fill whole rows at either count: 4 rows of 3 or 2 rows of 6.
                return 12;
            }
        });
        // The fixed 2560px width means only the configuration changes between the two calls.
        root.addView(list, new FrameLayout.LayoutParams(2560, 800));
        shadowOf(Looper.getMainLooper()).idle();
        root.removeView(list);
        assertNull(list.getAdapter());
        // Shown again, it works the count out afresh from the 3 asked for.
        root.addView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is read after the second layout, so it reflects the recomputed value.
        return grid.getSpanCount();
    }

    @Test
    public void gridWidensToTheScreensColumnWidthOnTabletsOnly() {
        // A phone configuration (smallest width 320dp) keeps the 3 asked for, even in a 2560px
        // list.
        assertEquals(3, gridSpanCount("sw320dp-w320dp-h480dp-mdpi"));
        // 1280px / 3 columns = 426px; 2560px / 6 = 426px.
        assertEquals(6, gridSpanCount("sw800dp-w1280dp-h800dp-mdpi"));
    }
}
