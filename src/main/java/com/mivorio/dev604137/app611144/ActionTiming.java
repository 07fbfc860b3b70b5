package com.mivorio.dev604137.app611144;

/**
 * The moments at which InterstitialHelperBase runs an action: before the ad is shown, right after
 * it is shown, when its display is complete, or at the first of an ad click and the display's end.
 */
public final class ActionTiming {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_DISPLAY_COMPLETE = 2;
    public static final int ON_FIRST_COMPLETION = 3;

    private ActionTiming() {
    }
}
