package com.mopub.common.logging;

import android.util.Log;

/**
 * Stand-in for the MoPub SDK's log (the MoPub SDK, an ad service, is not rebuilt).
 */
public class MoPubLog {
    public static void d(String message) {
        Log.d("MoPub", message);
    }
}
