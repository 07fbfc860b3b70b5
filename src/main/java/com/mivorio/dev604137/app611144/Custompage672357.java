/*
 * Shows a page in a WebView. onCreate configures the settings, the two clients and download
 * handling, then loads one of three things: an asset page named by an intent extra, the saved
 * state, or the URL from a string resource. UrlClient routes each navigation. Special schemes go
 * to other apps through intents; when handleExternalSchemes is true, web URIs load in place and
 * other URIs open their fallback URI in a browser. ChromeClient answers geolocation prompts and
 * stores the pending callback and origin whenever runtime permission must be requested; the
 * rationale dialog or onRequestPermissionsResult later completes that callback. The loading state
 * drives a spinner on the refresh menu item, and lifecycle callbacks pause and resume the WebView
 * and cookie syncing.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage672357 extends MivorioActivity {

	/**
	 * Assigned in onCreate. invokeWebViewMethod checks it for null because it may be called before
	 * that.
	 */
	WebView webView;

    /**
     * -1 means not yet resolved; onCreate resolves it once through ThemeResolver.
     */
    int customWindowColor = -1;

	/**
	 * Requested together under request code 1, which onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	/**
	 * Static, so every instance shares this one helper; isParentReachable uses it.
	 */
	private static MivorioActivity.ThemeHelper reachabilityChecker = new MivorioActivity.ThemeHelper();

	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// While geolocation is disabled, every prompt is denied straight away (see the else
			// branch).
			if(geolocationEnabled) {
				// Both location permissions are already granted, so the origin is allowed; the
				// last argument, false, asks the WebView not to remember the decision.
				if (ContextCompat.checkSelfPermission(Custompage672357.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Custompage672357.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

					// we already have, inform caller and finish
					callback.invoke(origin, true, false);
				}
				else {

					// save prompt for later, in case we have to ask for permission
					pendingGeoCallback = callback;
					// The dialog handlers and onRequestPermissionsResult read these fields, and
					// onRequestPermissionsResult clears them after answering.
					pendingGeoOrigin = origin;

					// display rationale if we should
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage672357.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage672357.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						// OK requests the permissions; Cancel or dismissing the dialog denies the
						// pending prompt.
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener buttonHandler = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 matches the check in
										// onRequestPermissionsResult.
										ActivityCompat.requestPermissions(Custompage672357.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						AlertDialog.Builder b = new AlertDialog.Builder(Custompage672357.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, buttonHandler)
								.setNegativeButton(android.R.string.cancel, buttonHandler)
								.setOnCancelListener(onCancelListener);
						b.create().show();
					}//if(shouldShowRequestPermissionRationale)
					else {
						// No rationale is needed, so the system request is shown directly and the
						// answer arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Custompage672357.this, locationPermissions, 1);
					}

				}
			}
			else {
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class UrlClient extends WebViewClient {

		/**
		 * The last URL this client handled or sent out. When about:blank appears, handleUrl uses
		 * it to reload or re-route that URL.
		 */
		String lastUrl = "";

		/**
		 * Records lastUrl before trying, so a later about:blank can reuse it. Any exception
		 * produces the given toast, unless the id is 0, and returns false.
		 */
		private boolean startIntent(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch(Exception e) {
				if(errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Any failure to build or start the intent shows the generic no-app toast and returns
		 * false.
		 */
		private boolean openIntentUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = BuildFlags.createLaunchIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch(Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Used on API 24 and above; older versions call the String overload below.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		/**
		 * A null or empty URL is consumed by returning true, so the WebView loads nothing; lastUrl
		 * is still set to it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url != null && !url.equals("")) {
				return handleUrl(view, Uri.parse(url));
			}
			lastUrl = url;
			return true;
		}

		/**
		 * Returns true when the WebView must not load the URI (it was handled or dropped) and
		 * false to let the WebView load it. The checks run in a fixed order, and the first match
		 * wins.
		 */
		private boolean handleUrl(final WebView view, final Uri uri) {

			String scheme = uri.getScheme();
			String url = uri.toString();

			/************************************
			 * These are always handled externally
			 */
			if(UriChecks.isExternalScheme(uri)) {
				// Even when the launch fails, the URI counts as handled, so the WebView never
				// loads it.
				if(!BuildFlags.tryLaunch(Custompage672357.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if("tel".equals(scheme)) {
				String phoneNo = UriChecks.getPhoneNumber(uri);
				Uri telUri = IntentFactory.createUri(phoneNo, 5432);
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				startIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			}
			else if(!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openIntentUri(IntentFactory.createUri(uri, 5432), scheme);
				return true;
			}
			else if("mailto".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			/************************************
			 * Determine if we should intercept
			 */
			if(handleExternalSchemes) {
				Uri fallbackUri = null;
				try {

					// return false to handle it natively in the app (usually making an HTTP request), return true to assume it's handled externally (usually by another app)
					if(UriChecks.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					fallbackUri = IntentFactory.toFallbackUri(uri);
					// url is replaced so that lastUrl records the fallback URI rather than the
					// original.
					url = fallbackUri.toString();
					try {
						BuildFlags.openInBrowser(view.getContext(), url);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				}
				catch(Exception e) {
					if(UriChecks.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.encodeForDisplay(UriChecks.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
					else {
						if(fallbackUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayString(fallbackUri)), Toast.LENGTH_SHORT ).show();
							lastUrl = url;
							return true;
						}
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
						}
					}
					lastUrl = url;
					return true;
				}
			}//if(handleExternalSchemes)
			else {
				
				// we don't handle any schemes ourselves
				if("file:///android_asset/webkit/".equals(url)) {
					return false;
				}

				// An about:blank that follows a special-scheme link sends the earlier URL through
				// handleUrl again; for example, a lastUrl of mailto:x opens the mail app once
				// more. Otherwise the WebView reloads lastUrl.
				if("about:blank".equalsIgnoreCase(url)) {
					Uri existingUri = Uri.parse(lastUrl);
					if(existingUri != null) {
						String existingUrlScheme = existingUri.getScheme();
						boolean isSpecialScheme = "mivorio".equals(existingUrlScheme) || "tel".equals(existingUrlScheme) || "mailto".equals(existingUrlScheme) || "geo".equals(existingUrlScheme) || "market".equals(existingUrlScheme) || "vnd.youtube".equals(existingUrlScheme) || "sms".equals(existingUrlScheme) || "smsto".equals(existingUrlScheme);
						if(isSpecialScheme) {
							handleUrl(view, existingUri);
							return true;
						}
					}
					view.loadUrl(lastUrl);
					return true;
				}
				else {
					// Any other URL loads in the WebView and is recorded.
					lastUrl = url;
					return false;
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * This is called whenever a page is loading
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// onCreateOptionsMenu reads this flag, so a menu built in the middle of a load still
			// shows the spinner.
			loading = true;
			startRefreshAnimation();
		}

		/**
		 * This is called whenever the webview has finished loading
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			loading = false;
			// The refresh item is null until the options menu has been created.
			if(refreshMenuItem != null) {
				MenuItemCompat.setActionView(refreshMenuItem, null);
			}
			// Writes the cookies gathered while loading the page to storage.
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Set in onCreateOptionsMenu and used as the spinner's host.
	 */
	MenuItem refreshMenuItem;
	private int cachedIndex = -1;
	/**
	 * True selects the interception branch in handleUrl; false selects the about:blank handling.
	 */
	private boolean handleExternalSchemes = true;
	private boolean loading = false;
	/**
	 * While false, WebView geolocation is left off and every prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}

	/**
	 * Called when the activity is initially loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The color is resolved only once, while the field still holds the -1 marker.
        if(customWindowColor == -1) {
            customWindowColor = ThemeResolver.resolveCustomWindowColor(this);
        }

		setToolbarTitle(R.string.Custompage672357_activity_title);

        webView = findViewById(R.id.webView1);

		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished, which fail without it.
		CookieSyncManager.createInstance(this);

		// Set the View's web chrome client and web view client
		webView.setWebChromeClient(new ChromeClient());
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Stores web databases under the app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// The mixed-content mode and third-party cookie settings exist only from Lollipop on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// With zoom on, the page uses a wide viewport in overview mode and pinch zoom, with the
		// on-screen zoom buttons hidden.
		if(zoomEnabled) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}
		else {
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setDisplayZoomControls(false);
		}

		// A download is handed to any app that can view its MIME type; if none exists, the URL
		// opens in a browser.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri link = Uri.parse(url);
				intent.setDataAndType(link, mimeType);
				try {
					startActivity(intent);
				}
				catch(ActivityNotFoundException ex) {
					BuildFlags.openInBrowser(webView.getContext(), url);
				}
			}
		});

		// determine what page should be loaded
		String name = null;
        Intent intent = getIntent();
        if(intent != null) {
            name = intent.getStringExtra("com.mivorio.dev604137.app611144.NAVIGATION_PAGE");
        }
		// Without a page name, saved state wins over the default URL. When a name is given, any
		// saved state is ignored and the page is loaded fresh.
		if(name == null || name.equals("")) {

			if(savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				// Load the url
				String url = getString(R.string.Custompage672357_webview_content);
				webView.loadUrl(url);
			}
		}
		else {
			// Load the url
			String url = "file:///android_asset/Custompage672357" + name;
			// A name that contains a ".." segment, such as "/../x", falls back to the default page
			// instead.
			if(isWithinAssetFolder(url)) {
				webView.loadUrl(url);
			}
			else {
				webView.loadUrl(getString(R.string.Custompage672357_webview_content));
			}
		}

		// The banner is requested once the content layout exists; onDelayedAdLoad requests it
		// again.
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, layout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved after super. onCreate restores this state only when no page name extra is present.
		webView.saveState(outState);
	}

	@Override
    protected void onResume()
    {
        super.onResume();

		// Resumes the WebView engine
		invokeWebViewMethod("onResume");

		// Cookie syncing runs only while the activity is in the foreground; onPause stops it.
		CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    /**
     * Replaces the refresh icon with a ProgressBar; onPageFinished removes it by clearing the
     * action view.
     */
    protected final void startRefreshAnimation()
    {
        if(refreshMenuItem != null)
        	MenuItemCompat.setActionView(refreshMenuItem, new ProgressBar(this));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem  item )  { 
        
    	switch (item.getItemId()) {               
    		case R.id.refresh:
	    		{
	    			// webView can be null if the menu is used before onCreate has found the view.
	    			if(webView != null) {
	    				webView.reload();
	    			}
	    		}
	    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so the page callbacks can swap the spinner in and out.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if(loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the WebView's history, and falls through to the default
		// handling only when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		    if (webView.canGoBack()) {
		        webView.goBack();
		        return true;
		    }
		}

	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Check for how FINE_LOCATION may have changed
		if(requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {

			boolean isGranted = false;
			// An empty result, which happens when the request is interrupted, counts as denied.
			// Any single denial also denies; for example, [GRANTED, DENIED] gives false.
			if(grantResults.length > 0) {
				isGranted = true;
				for(int i : grantResults) {
					if(i != PackageManager.PERMISSION_GRANTED) {
						isGranted = false;
						break;
					}
				}
			}
			// The decision is not remembered. The fields are then cleared, so a later result
			// cannot answer the same prompt twice.
			pendingGeoCallback.invoke(pendingGeoOrigin, isGranted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Requests the content banner again once the delayed ad load fires.
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, layout, AdConfig.Placement.CONTENT);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage672357_activity_title);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Returns false when the URI has no path or any path segment is "..", with backslashes treated
	 * as separators. Uri.getPath returns the decoded path, so an encoded "%2e%2e" is also caught.
	 */
	private static boolean isWithinAssetFolder(String url) {
		String path = Uri.parse(url).getPath();
		if(path == null) {
			return false;
		}
		for(String segment : path.replace('\\', '/').split("/")) {
			if("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it, silently ignoring a
	 * missing method or a failed call. Nothing happens while webView is null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
}
