/*
 * Starts the two web page activities under Robolectric and checks what they load, how their
 * toolbar, refresh item, back key and saved state behave, and where their WebViewClient sends each
 * link. Links are handed straight to the shadow WebView's client. Started intents are read back
 * from the shadow application, and checkActivities is switched on where a test wants the no-app
 * toasts instead. Geolocation and download handling are checked for both activities, one loop
 * each, against the same expectations.
 */
package com.mivorio.dev604137.app611144;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The two web pages, Custompage672357 and Custompage672358, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * This extra carries a relative asset path; controller adds it only when a name is given.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev604137.app611144.NAVIGATION_PAGE";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start, resume and visible, so the page has issued
     * its first load before the test looks.
     */
    private <T extends Activity> ActivityController<T> controller(Class<T> page, String name) {
        Intent intent = new Intent(app, page);
        if (name != null) {
            intent.putExtra(PAGE_EXTRA, name);
        }
        return Robolectric.buildActivity(page, intent).setup();
    }

    private <T extends Activity> T start(Class<T> page) {
        return controller(page, null).get();
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.webView1);
    }

    private static String url(Activity page) {
        // This is the URL last passed to the shadow WebView's load methods, not a page that was
        // actually rendered.
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** Hands the link to the page's WebViewClient as the WebView does when a link is followed. */
    @SuppressWarnings("deprecation")
    private static boolean follow(Activity page, String link) {
        // A true result means the page took the link itself and the WebView should not load it.
        return shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), link);
    }

    private Intent started() {
        // This returns null once nothing further was started, which the tests use to prove a link
        // stayed in the page.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(String action, String data) {
        Intent intent = started();
        assertEquals(action, intent.getAction());
        // Comparing the decoded form lets the expected strings be written unescaped.
        assertEquals(data, Uri.decode(intent.getDataString()));
    }

    /** Gives another app an activity that takes VIEW of https links, of mimeType where given. */
    private void viewerElsewhere(String name, String mimeType) throws Exception {
        // Each name gets its own component, so a second call adds a viewer beside the first.
        ComponentName viewer = new ComponentName("org.example.other", name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        if (mimeType != null) {
            // A filter with a type matches only intents that carry that type, and a filter without
            // one matches only untyped intents.
            filter.addDataType(mimeType);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void pagesLoadTheirDefaultOrNamedAssetPage() {
        // Without the extra, each page loads index.html from its own asset folder.
        assertEquals("file:///android_asset/Custompage672358/index.html", url(start(Custompage672358.class)));
        // The extra is appended to the page's asset folder, leading slash included.
        assertEquals("file:///android_asset/Custompage672357/page2.html", url(controller(Custompage672357.class, "/page2.html").get()));
        assertEquals("file:///android_asset/Custompage672358/page2.html", url(controller(Custompage672358.class, "/page2.html").get()));
        // 672357 refuses a ".." segment and shows its default page instead.
        assertEquals("file:///android_asset/Custompage672357/index.html", url(controller(Custompage672357.class, "/../secret.html").get()));
    }

    @Test
    public void toolbarShowsTitleAndUpLeadsToTheParentPage() {
        Custompage672358 page = start(Custompage672358.class);
        assertEquals("Messages", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(page).clickMenuItem(android.R.id.home));
        Intent up = started();
        assertEquals(Custompage672357.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings back an existing parent instance rather than stacking a new one above
        // this page.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
        // The launcher is its own first parent, so it offers no Up.
        Custompage672357 launcher = start(Custompage672357.class);
        shadowOf(launcher).clickMenuItem(android.R.id.home);
        // Only the absence of a started intent is checked here, not whether the click was handled.
        assertNull(started());
    }

    @Test
    public void refreshIndicatorFollowsLoadingAndRefreshReloads() {
        Custompage672357 first = start(Custompage672357.class);
        Custompage672358 second = start(Custompage672358.class);
        // The two pages name their refresh item differently, so these arrays pair each page with
        // its own item.
        MenuItem[] items = {first.refreshMenuItem, second.refreshItem};
        Activity[] pages = {first, second};
        for (int i = 0; i < 2; i++) {
            WebViewClient client = shadowOf(web(pages[i])).getWebViewClient();
            // The client's callbacks are called by hand, as the WebView would call them around a
            // load. A started load puts a ProgressBar in the item, and a finished one clears it.
            client.onPageStarted(web(pages[i]), url(pages[i]), null);
            assertTrue(MenuItemCompat.getActionView(items[i]) instanceof ProgressBar);
            client.onPageFinished(web(pages[i]), url(pages[i]));
            assertNull(MenuItemCompat.getActionView(items[i]));
            assertTrue(shadowOf(pages[i]).clickMenuItem(R.id.refresh));
            // Each page has a new WebView, so exactly one reload shows that the menu click caused
            // it.
            assertEquals(1, shadowOf(web(pages[i])).getReloadInvocations());
        }
    }

    @Test
    public void backWalksTheWebHistoryFirst() {
        Custompage672357 page = start(Custompage672357.class);
        shadowOf(web(page)).setCanGoBack(true);
        // With history to walk, the key is consumed by going back in the WebView.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(web(page)).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The count stays at 1, so the second press, with no history left, made no goBack.
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
    }

    @Test
    public void webViewStateSurvivesARestart() {
        ActivityController<Custompage672357> controller = controller(Custompage672357.class, null);
        // Two history entries give the page something other than its default page to restore.
        shadowOf(web(controller.get())).pushEntryToHistory("file:///android_asset/Custompage672357/index.html");
        shadowOf(web(controller.get())).pushEntryToHistory("file:///android_asset/Custompage672357/page2.html");
        // recreate() saves instance state and builds a new activity from it, so the WebView
        // checked below is a new object.
        controller.recreate();
        // The restored history's page shows, not the default one.
        assertEquals("file:///android_asset/Custompage672357/page2.html", url(controller.get()));
    }

    @Test
    public void page672357RoutesLinksToTheirApps() {
        Custompage672357 page = start(Custompage672357.class);
        // Each row is the link, then the expected action, then the expected data. Only tel: maps
        // to DIAL.
        String[][] routes = {
            {"mivorio://greeting", Intent.ACTION_VIEW, "mivorio://greeting"},
            {"tel:+15550100", Intent.ACTION_DIAL, "tel:+15550100"},
            {"mailto:mom@example.com", Intent.ACTION_VIEW, "mailto:mom@example.com"},
            {"geo:0,0?q=flowers", Intent.ACTION_VIEW, "geo:0,0?q=flowers"},
            {"market://details?id=org.example", Intent.ACTION_VIEW, "market://details?id=org.example"},
            {"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"},
            // Other schemes go to a browser, an intent: link by its fallback.
            {"sms:+15550100", Intent.ACTION_VIEW, "sms:+15550100"},
            {"intent://example.com/#Intent;scheme=https;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fapp;end",
                Intent.ACTION_VIEW, "https://example.com/app"},
        };
        for (String[] route : routes) {
            // Each app link is claimed by the page, and its intent is the next one started, so
            // rows are checked in order.
            assertTrue(route[0], follow(page, route[0]));
            assertStarted(route[1], route[2]);
        }
        // Web links stay in the WebView.
        assertFalse(follow(page, "https://example.com/"));
        assertFalse(follow(page, "file:///android_asset/Custompage672357/page2.html"));
        // Neither web link started anything.
        assertNull(started());
    }

    @Test
    public void page672357SaysWhenNoAppTakesALink() {
        shadowOf(app).checkActivities(true);
        Custompage672357 page = start(Custompage672357.class);
        // Custom schemes and dead intent: links get a message built from the link itself, known
        // schemes get their own string, and any other scheme gets the generic no-app message.
        String[][] toasts = {
            {"mivorio://greeting", "Could not open mivorio://greeting"},
            {"tel:+15550100", app.getString(R.string.dialer_not_available)},
            {"mailto:mom@example.com", app.getString(R.string.no_email_clients_configured)},
            {"geo:0,0?q=flowers", app.getString(R.string.no_app_found_to_open_map_location)},
            {"market://details?id=org.example", app.getString(R.string.no_app_found_to_open_market_link)},
            {"vnd.youtube:abc", app.getString(R.string.no_app_found_to_open_url)},
            {"ftp://example.com/card.txt", app.getString(R.string.no_app_found_to_open_url)},
            // An intent: link with neither fallback nor data has nowhere to go.
            {"intent:#Intent;action=org.example.NONE;end", "Could not open intent:#Intent;action=org.example.NONE;end"},
        };
        for (String[] toast : toasts) {
            // The page still claims the link after a failure, so the WebView never tries to load
            // it.
            assertTrue(toast[0], follow(page, toast[0]));
            assertEquals(toast[0], toast[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void page672358RoutesMessagesAndReplaysTheLastLinkOnAboutBlank() {
        Custompage672358 page = start(Custompage672358.class);
        assertTrue(follow(page, "sms:+15550100"));
        assertStarted(Intent.ACTION_VIEW, "sms:+15550100");
        assertTrue(follow(page, "smsto:+15550100"));
        // smsto: goes out as SENDTO, while sms: goes out as VIEW.
        assertStarted(Intent.ACTION_SENDTO, "smsto:+15550100");
        assertTrue(follow(page, "tel:+15550100"));
        assertStarted(Intent.ACTION_DIAL, "tel:+15550100");
        // about:blank after an app link opens that link again...
        assertTrue(follow(page, "about:blank"));
        // The replayed intent matches the last app link, the dial, and not the earlier messages.
        assertStarted(Intent.ACTION_DIAL, "tel:+15550100");
        // ...and after a page, reloads the page.
        assertFalse(follow(page, "https://example.com/news"));
        assertTrue(follow(page, "about:blank"));
        // The remembered page is reloaded through a load call, so it shows up as the last loaded
        // URL.
        assertEquals("https://example.com/news", url(page));
        // Other schemes load in place on this page.
        assertFalse(follow(page, "ftp://example.com/card.txt"));
        assertNull(started());

        // From here unresolved intents throw. This page reports sms: with the generic no-app
        // message and a custom scheme with the link text.
        shadowOf(app).checkActivities(true);
        assertTrue(follow(page, "sms:+15550100"));
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
        assertTrue(follow(page, "mivorio://greeting"));
        assertEquals("Could not open mivorio://greeting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void geolocationIsDeniedUntilEnabledThenAnsweredByThePermissionResult() {
        for (Class<? extends Activity> type : List.of(Custompage672357.class, Custompage672358.class)) {
            List<Boolean> answers = new ArrayList<>();
            GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
            Activity page = start(type);
            shadowOf(web(page)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
            // Before geolocation is enabled, the prompt is answered false at once.
            assertEquals(List.of(false), answers);

            // Once enabled, the prompt waits for the location permissions, and all must be granted.
            int granted = PackageManager.PERMISSION_GRANTED;
            // One denial among two results is enough for a false answer; both granted gives true.
            int[][] results = {{granted, PackageManager.PERMISSION_DENIED}, {granted, granted}};
            for (int[] result : results) {
                page = start(type);
                // The flag is set by reflection on a fresh page for each result.
                ReflectionHelpers.setField(page, "geolocationEnabled", true);
                shadowOf(web(page)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
                // The request goes out with code 1, and the result is returned with that same
                // code.
                assertEquals(1, shadowOf(page).getLastRequestedPermission().requestCode);
                // Only the grant results carry values; the two permission names are left null.
                page.onRequestPermissionsResult(1, new String[2], result);
            }
            // The list holds false from the disabled prompt, then false for the partial grant and
            // true for the full one.
            assertEquals(type.getName(), List.of(false, false, true), answers);
        }
    }

    @Test
    public void downloadsOpenInAViewerElseInTheBrowser() throws Exception {
        shadowOf(app).checkActivities(true);
        // This viewer's filter has no type, so it takes only untyped https views.
        viewerElsewhere("Browser", null);
        String file = "https://example.com/card.pdf";
        for (Class<? extends Activity> type : List.of(Custompage672357.class, Custompage672358.class)) {
            Activity page = start(type);
            // The arguments are the URL, user agent, content disposition, MIME type and length, in
            // DownloadListener's order.
            shadowOf(web(page)).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/pdf", 10);
            Intent browser = started();
            assertEquals(file, browser.getDataString());
            // With no PDF viewer, the page ends on an untyped VIEW of the URL, which the browser
            // filter takes.
            assertNull(browser.getType());
        }
        // Now a viewer takes application/pdf, so the typed intent resolves and is the one started.
        viewerElsewhere("PdfViewer", "application/pdf");
        for (Class<? extends Activity> type : List.of(Custompage672357.class, Custompage672358.class)) {
            Activity page = start(type);
            shadowOf(web(page)).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/pdf", 10);
            assertEquals("application/pdf", started().getType());
        }
    }

    @Test
    public void bannerIsPlacedAndLoadedAgainOnDelayedAdLoad() {
        Custompage672358 page = start(Custompage672358.class);
        LinearLayout layout = page.findViewById(R.id.contentAdLayout);
        TextView first = (TextView) layout.getChildAt(0);
        // The banner's label carries its ad unit, here CONTENT.
        assertEquals("Ad: CONTENT", first.getText().toString());
        page.onDelayedAdLoad();
        // The delayed load replaces the banner instead of adding a second one: there is one child,
        // and it is a different view.
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) != first);
    }
}
