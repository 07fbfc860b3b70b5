package com.mivorio.dev604137.app611144;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * What this build is (which store it is for, whether it may set wallpapers), and how links that
 * leave the app are opened.
 */
public final class BuildFlags {

    /** Set in a build for the Amazon Appstore; this one is for Google Play. */
    static boolean amazonBuild = false;

    /** Set in a build for another store: the link that a store path is appended to. */
    static String customMarketLink = "";

    private BuildFlags() {
    }

    public static boolean isAmazonBuild() {
        return amazonBuild;
    }

    /** The app id of a store path such as "details?id=com.example.app", or "" where it has none. */
    public static String getAmazonAppId(String link) {
        String id = Uri.parse("market://" + link).getQueryParameter("id");
        return id == null ? "" : id;
    }

    public static boolean hasCustomMarket() {
        return !customMarketLink.equals("");
    }

    public static String getCustomMarketLink(Context context, String link) {
        return customMarketLink + link;
    }

    public static boolean isWallpaperRestricted() {
        return false;
    }

    /** Opens appUri in the app that takes it, else webUri in a browser, else says it could not. */
    public static void openLink(Context context, String appUri, String webUri) {
        try {
            openInBrowser(context, appUri);
        } catch (ActivityNotFoundException e) {
            try {
                openInBrowser(context, webUri);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Views url in the app that takes it; throws ActivityNotFoundException when none does. */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The intent for an sms: link (the conversation) or an smsto: link (a new message). */
    public static Intent createLaunchIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Starts the app that takes uri; false when none does. */
    public static boolean tryLaunch(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
