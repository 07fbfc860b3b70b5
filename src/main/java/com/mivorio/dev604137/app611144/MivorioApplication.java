package com.mivorio.dev604137.app611144;

import android.app.Application;

/**
 * The app's Application, reachable from code that has no context of its own.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
