package com.mivorio.dev604137.app611144;

import android.net.Uri;
import android.text.TextUtils;

/**
 * How the pages sort and show the links they are asked to load.
 */
public final class UriChecks {

    private UriChecks() {
    }

    /** Links of the app's own mivorio scheme, which are always opened outside the WebView. */
    public static boolean isExternalScheme(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /** Links the WebView loads itself. */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
    }

    /** The link as a person reads it, with its %-escapes decoded. */
    public static String getDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    public static String encodeForDisplay(String text) {
        return TextUtils.htmlEncode(text);
    }

    /** The number of a tel: link, e.g. "+1 555 0100" for "tel:+1%20555%200100". */
    public static String getPhoneNumber(Uri uri) {
        return uri.getSchemeSpecificPart();
    }
}
