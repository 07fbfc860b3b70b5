/*
 * Hosts a web page inside a toolbar activity. onCreate configures the WebView, attaches the chrome
 * and navigation clients defined below, and then loads one of three things, in order of
 * preference: a bundled asset page named in the launch intent, the saved view state, or the
 * default content string. NavigationClient sets and clears the pageLoading flag as pages start and
 * finish, which drives the refresh item's spinner, and sends special URL schemes to other apps
 * instead of loading them. ChromeClient answers location prompts, parking the callback and origin
 * in fields until onRequestPermissionsResult receives request code 1. Lifecycle hooks pause and
 * resume the view and cookie syncing.
 */
package com.mivorio.dev604137.app611144;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage672358 extends MivorioActivity {
	/**
	 * Assigned in onCreate. Callbacks that use it without a null check, such as onKeyDown and
	 * onSaveInstanceState, rely on onCreate having run first.
	 */
	WebView webView;
	int customWindowColor = -1;
    /**
     * Set in onCreateOptionsMenu and null until the menu is built, which is why the spinner code
     * checks it before use.
     */
    MenuItem refreshItem;
    private int pendingIndex = -1;
    private boolean customSchemeHandling = false;
    /**
     * True between onPageStarted and onPageFinished. onCreateOptionsMenu reads it so that a menu
     * built during a load still shows the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Read both when onCreate configures settings and when a page asks for location. While it is
     * false, every location prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four zoom and viewport settings together in onCreate. The on-screen zoom buttons are
     * turned off separately and do not depend on it.
     */
    private boolean zoomEnabled = true;
    /**
     * Hold the location request that waits on the system permission dialog.
     * onRequestPermissionsResult answers it and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Both location permissions are requested together, and the result handler grants access only
     * if every returned entry is granted.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    /** Calls a no-argument WebView method by name, ignoring failures. */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                // The method is looked up by name at run time, so if the device's WebView lacks
                // it, the call is skipped instead of failing.
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Replaces the refresh item's view with a progress bar. onPageFinished restores the icon by
     * setting the action view back to null. Does nothing before the menu exists.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage672358_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates parent reachability to the static helper that all instances share, always
        // passing the same fixed key.
        return parentChecker.isReachable(this,"material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks the colour as not yet resolved, so it is resolved at most once per instance.
        if (customWindowColor == -1) {
            customWindowColor = ThemeResolver.resolveCustomWindowColor(this);
        }

        setToolbarTitle(R.string.Custompage672358_activity_title);

        // The cookie sync manager must exist before onResume and onPause call getInstance on it,
        // so it is created before the view is set up.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // With the flag at its default of false this step is skipped, and ChromeClient then
        // refuses every location prompt.
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new NavigationClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, giving /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance exist only from API 21, so older
        // devices keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only on API levels above 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }


        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);


        // A download is handed to whichever app claims the URL and MIME type. If none does, the
        // URL goes to BuildFlags.openInBrowser, and this activity never saves the file itself.
        webView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    BuildFlags.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String page = "";
        Intent i = getIntent();
        if (i != null) {
            // getStringExtra returns null when the extra is absent, so the check below covers both
            // a missing extra and an empty one.
            page = i.getStringExtra("com.mivorio.dev604137.app611144.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/Custompage672358" + page;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // Reached only when there is neither an asset page nor saved state.
            webView.loadUrl(getString(R.string.Custompage672358_webview_content));
        }

		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so that the page callbacks can swap its view later.
        refreshItem = menu.findItem(R.id.refresh);
        // If a page started loading before the menu existed, the spinner starts now that the
        // refresh item is available.
        if (pageLoading) startRefreshAnimation();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
		// Repeats the banner request from onCreate for the same content placement.
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history. Only when the view cannot go back does the
        // key fall through to the default activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // The reload triggers onPageStarted, which shows the spinner. The item is consumed
            // even when the view is null.
            if (webView != null) webView.reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume. The cookie manager used here is the instance created in onCreate.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the code ChromeClient uses for location. Access is granted only if the
            // result array is non-empty and every entry is granted. An empty array, as when the
            // request is interrupted, counts as a denial. Both pending fields are cleared after
            // answering, so a later result cannot answer the same callback again.
            case 1: {
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean hasPermission = true;
                    if (grantResults.length > 0) {
                        for (int permissionres : grantResults)
                            if (permissionres != PackageManager.PERMISSION_GRANTED) hasPermission = false;
                    } else hasPermission = false;
                    pendingGeoCallback.invoke(pendingGeoOrigin, hasPermission, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    return;
                }
            }
        }
        // Other codes, and code 1 with nothing pending, fall through to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the back/forward history into the bundle that onCreate restores when no asset page
        // is requested.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Handles browser-level callbacks: growth of the database quota and prompts for location
     * access.
     */
    private final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota (String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Each time a database outgrows its quota, the new quota is set to twice the estimated
            // size. For example, an estimate of 5 MB yields 10 MB, which leaves headroom before
            // the next request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // The prompt is answered at once only if both fine and coarse location are already
                // granted. If either is missing, the prompt is parked in the pending fields.
                if (ContextCompat.checkSelfPermission(Custompage672358.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(Custompage672358.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // If the system needs no rationale for either permission, the request goes
                    // straight out. Otherwise an explanatory dialog is shown first, and only its
                    // OK button makes the request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage672358.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage672358.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Custompage672358.this,
                                locationPermissions,
                                1);
                        return;
                    }
                    String message = getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Custompage672358.this,
                                            locationPermissions,
                                            1);
                                    break;
                                }
                                // Cancel and dismissal both deny the page's request without asking
                                // the system.
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                }
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage672358.this);
                    builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).setOnCancelListener(cancelListener).create().show();
                } else {
                    // The permissions are already held, so the origin is allowed for this request
                    // only; the retain argument is false.
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Updates the loading flag for the refresh spinner and decides which URLs stay in the WebView
     * and which go to other apps.
     */
    private final class NavigationClient extends WebViewClient
    {
        /**
         * The last URL this client handled or passed on. Navigation to about:blank uses it to
         * resend or reload that URL.
         */
        String lastUrl = "";
        /**
         * Starts an activity for the action and URI and reports whether it started. Any exception,
         * not only a missing handler, shows the given message, and 0 means no message. The callers
         * in handleUrlOverride ignore the result and report the URL as handled either way.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessage) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                Custompage672358.this.startActivity(i);
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        /**
         * Works like launchIntent, but builds the intent with BuildFlags.createLaunchIntent from
         * the scheme, and a failure always shows the no-app message.
         */
        private boolean launchExternalIntent(Uri uri, String scheme)
        {
            lastUrl = uri.toString();
            try {
                Intent i = BuildFlags.createLaunchIntent(uri, scheme);
                Custompage672358.this.startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        @Override
        public final void onLoadResource (WebView view,
                String url)
        {
        }
        @Override
        public final void onPageFinished (WebView view, String url)
        {
            // Clears the loading flag and restores the refresh icon, then asks the cookie manager
            // to sync so the finished page's cookies are written.
            pageLoading = false;
            if (refreshItem != null) MenuItemCompat.setActionView(refreshItem, null);
            CookieSyncManager.getInstance().sync();
        }
        @Override
        public final void onPageStarted (WebView view, String url, Bitmap favicon)
        {
            pageLoading = true;
            startRefreshAnimation();
        }
        @Override
        public final void onReceivedError (WebView view, int errorCode,
                                           String description, String failingUrl)
        {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest (WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /** Shared URL handling for both shouldOverrideUrlLoading variants. */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            // Returns true when the URL was dealt with outside the WebView and false to let the
            // WebView load it. External schemes are tested first, then the fixed schemes by name,
            // and ordinary URLs last.
            String scheme = uri.getScheme(), url = uri.toString();
            if (UriChecks.isExternalScheme(uri)) {
                // A failed launch only shows a toast. The URL is still reported as handled, so the
                // WebView does not try to load it.
                if (!BuildFlags.tryLaunch(Custompage672358.this, uri)) {
                    String message = Custompage672358.this.getString(R.string.failed_to_open_url,
                            UriChecks.getDisplayString(uri));
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else {
                if ("tel".equals(scheme)) {
                    launchIntent(Intent.ACTION_DIAL, IntentFactory.createUri(UriChecks.getPhoneNumber(uri), 0x1538), R.string.dialer_not_available);
                    return true;
                } else if ((!customSchemeHandling) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    launchExternalIntent(IntentFactory.createUri(uri, 0x1538), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 0x152A), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 0x152A), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 0x1538), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 0x1507), R.string.no_app_found_to_open_url);
                    return true;
                } else {
                    if (!customSchemeHandling) {
                        // The bare webkit asset directory is left to the WebView and does not
                        // update lastUrl.
                        if ("file:///android_asset/webkit/".equals(url)) {
                            return false;
                        } else if ("about:blank".equalsIgnoreCase(url)) {
                            Uri parsedUri = Uri.parse(lastUrl);
                            boolean redirect = false;
                            if (parsedUri != null) {
                                String sch = parsedUri.getScheme();
                                redirect = ("mivorio".equals(sch) || "tel".equals(sch) || "mailto".equals(sch)
                                        || "geo".equals(sch) || "market".equals(sch) || "vnd.youtube".equals(sch)
                                        || "sms".equals(sch) || "smsto".equals(sch));
                            }
                            if (redirect) {
                                handleUrlOverride(view, parsedUri);
                                return true;
                            } else {
                                view.loadUrl(lastUrl);
                                return true;
                            }
                        }
                        // An ordinary URL loads in the WebView and becomes the new lastUrl.
                        lastUrl = url;
                        return false;
                    } else {
                        // With customSchemeHandling on, web URLs still load in place. Any other
                        // URI is converted by IntentFactory.toFallbackUri and opened through
                        // BuildFlags.openInBrowser, and the converted URL becomes lastUrl.
                        Uri fallbackUri = null;
                        String fallbackUrl = null;
                        try {
                            if (UriChecks.isWebUri(uri)) {
                                lastUrl = url;
                                return false;
                            }
                            fallbackUri = IntentFactory.toFallbackUri(uri);
                            fallbackUrl = fallbackUri.toString();
                            try {
                                BuildFlags.openInBrowser(view.getContext(), fallbackUrl);
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            lastUrl = fallbackUrl;
                            return true;
                        } catch (Exception e) {
                            String message;
                            if (UriChecks.isWebUri(uri)) {
                                message = Custompage672358.this.getString(R.string.failed_to_open_url,
                                        UriChecks.encodeForDisplay(UriChecks.getDisplayString(uri)));
                            } else {
                                if (fallbackUri != null) {
                                    message = Custompage672358.this.getString(R.string.failed_to_open_url,
                                            UriChecks.getDisplayString(fallbackUri));
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    lastUrl = fallbackUrl;
                                    return true;
                                } else {
                                    message = Custompage672358.this.getString(R.string.failed_to_open_url,
                                            UriChecks.getDisplayString(uri));
                                }
                            }
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = url;
                        return true;
                    }
                }
            }
        }

        /**
         * From API 24 this request-based variant is called, and it takes the URI directly.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL cancels the load, and lastUrl is set to that same value.
            if ((url == null) || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrlOverride(view, uri);
        }
    }
}
