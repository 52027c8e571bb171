/*
 * One global handler decides per exception whether to swallow it or pass it on, using the thread
 * and the printed trace.
 */
package com.fennora.sdk.utils.crash;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

/**
 * Installs, once per process, a default uncaught-exception handler in front of the one the app
 * had. An exception on a background thread whose trace lies in the SDK is handed to onException
 * and goes no further; every other one goes to onUncaughtException and then on to the app's
 * previous handler.
 */
public class CrashGuard {
    /**
     * volatile so isInstalled sees the flag set by install on another thread.
     */
    private static volatile boolean installed = false;

    public static boolean isInstalled() {
        return installed;
    }

    public static synchronized void install(Activity activity, final CrashCallback callback) {
        // Later calls are ignored, so the first callback stays in charge for the process.
        if (installed) {
            return;
        }
        installed = true;
        // Captured before replacing so the app's handler still runs; when none was set it is null
        // and nothing runs after the callback.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Off the main thread, and the trace text, causes included, mentions the SDK's
                // package.
                boolean sdkBackground = thread != Looper.getMainLooper().getThread()
                        && Log.getStackTraceString(e).contains("com.fennora.");
                if (sdkBackground) {
                    callback.onException(e);
                    // Returning here skips the previous handler, so the process is not ended by
                    // it.
                    return;
                }
                try {
                    callback.onUncaughtException(thread, e);
                    callback.onFinished();
                } finally {
                    // Runs from finally, so the previous handler is called even if the callback
                    // throws.
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            }
        });
    }
}
