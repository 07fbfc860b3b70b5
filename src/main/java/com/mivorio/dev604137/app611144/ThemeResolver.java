package com.mivorio.dev604137.app611144;

import android.app.Activity;
import android.util.TypedValue;

/**
 * Reads colours from an activity's theme.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    /** The window background colour that the activity's theme sets. */
    public static int resolveCustomWindowColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }
}
