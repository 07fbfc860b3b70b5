package com.mivorio.dev604137.app611144;

import android.app.Activity;
import android.content.Intent;

/**
 * How this build sets a wallpaper where the usual way is missing.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Whether the ATTACH_DATA chooser is used even where the stream could be set directly. */
    public static boolean forceChooser() {
        return false;
    }

    /**
     * Whether runFallback is used when no app takes ATTACH_DATA. This build has none, so the photo
     * is set directly instead.
     */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void runFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
