/*
 * In AdSdkController, onInitSuccess gets the config's isDisplay setting and onInitFailed gets the
 * error text.
 */
package com.fennora.sdk.listener;

/**
 * Tells the app how SDK initialization (the config request) ended.
 */
public interface ConfigInitializerListener {
    void onInitSuccess(boolean webViewImpressionEnabled);

    void onInitFailed(String message);

    void onStillInProgressAfter15Secs();
}
