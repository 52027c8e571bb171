/*
 * Keeps string and int values in one app-private SharedPreferences file. Every accessor opens the
 * file through prefs(). A null context makes reads return the caller's default and makes writes do
 * nothing.
 */
package com.fennora.websdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the web SDK part (H5 bundle version, signal strength, impression flags, coin
 * amounts). A null context reads the default and writes nothing.
 */
public class PrefsUtils {
    private static final String PREFS_NAME = "websdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a getString right after this call already sees the new value.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context == null ? defaultValue : prefs(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            prefs(context).edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context == null ? defaultValue : prefs(context).getInt(key, defaultValue);
    }
}
