package com.mivorio.dev604137.app611144;

import android.content.Context;

/**
 * The screen facts that layouts size themselves by.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** A tablet is a screen whose smallest width is 600dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
