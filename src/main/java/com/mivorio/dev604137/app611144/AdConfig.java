package com.mivorio.dev604137.app611144;

/**
 * Where the app places ads.
 */
public final class AdConfig {

    public enum Placement {
        CONTENT
    }

    private AdConfig() {
    }
}
