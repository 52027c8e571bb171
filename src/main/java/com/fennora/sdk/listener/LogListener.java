/*
 * One callback per log line, so the app can forward the SDK's output.
 */
package com.fennora.sdk.listener;

/**
 * Receives the SDK's log lines. level is one of android.util.Log's priorities (Log.DEBUG ...).
 */
public interface LogListener {
    void onLog(int level, String tag, String message);
}
