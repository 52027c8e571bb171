/*
 * Static logging helpers; the listener is process-wide and may be swapped at any time.
 */
package com.fennora.sdk.utils;

import android.util.Log;

import com.fennora.sdk.listener.LogListener;

/**
 * The SDK's log: every line goes to logcat and to the app's LogListener, when one is set.
 */
public class SenLogger {
    /**
     * volatile so a listener set on one thread is seen by loggers on others.
     */
    private static volatile LogListener logListener;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    private static void log(int level, String tag, String msg) {
        // String.valueOf turns a null message into "null" because Log.println rejects null; the
        // listener still gets msg as passed.
        Log.println(level, tag, String.valueOf(msg));
        // Read once into a local so a concurrent setLogListener(null) cannot clear it between the
        // check and the call.
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(level, tag, msg);
        }
    }
}
