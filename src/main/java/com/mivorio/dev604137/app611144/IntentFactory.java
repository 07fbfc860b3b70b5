package com.mivorio.dev604137.app611144;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Builds the URIs that the pages hand to other apps. The int that each caller passes is taken as
 * given.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** The tel: URI that dials phoneNumber. */
    public static Uri createUri(String phoneNumber, int code) {
        return Uri.fromParts("tel", phoneNumber, null);
    }

    public static Uri createUri(Uri uri, int code) {
        return uri;
    }

    /**
     * Where a browser goes for a link that no handler here takes: an intent: link's
     * browser_fallback_url, else its data; any other link as it is.
     */
    public static Uri toFallbackUri(Uri uri) throws URISyntaxException {
        if (!"intent".equals(uri.getScheme())) {
            return uri;
        }
        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
        String fallback = intent.getStringExtra("browser_fallback_url");
        return fallback != null ? Uri.parse(fallback) : intent.getData();
    }
}
