/*
 * Stores the application context rather than the one passed in, so initializing from an Activity
 * does not keep that Activity alive; isInitialized is false until init runs.
 */
package com.fennora.sdk.sen.videob.config;

import android.content.Context;

/**
 * Holds the application context of the video player once it was initialized.
 */
public class PlayerEnvironment {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static Context getContext() {
        return appContext;
    }
}
