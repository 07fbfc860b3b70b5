package com.mivorio.dev604137.app611144;

/**
 * The audio player's states, as its status broadcasts name them.
 */
public final class AudioPlayer {

    public enum Status {
        Preparing,
        Stopped,
        Playing,
        Paused
    }

    private AudioPlayer() {
    }
}
