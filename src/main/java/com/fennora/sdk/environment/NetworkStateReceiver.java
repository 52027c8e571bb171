/*
 * Answers every broadcast it gets by checking connectivity afresh and passing a yes or no to its
 * listener.
 */
package com.fennora.sdk.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennora.sdk.sen.ImpressionDataBuilder;

/**
 * Tells its listener whether the device is connected each time the connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isAvailable);
    }

    private final Context context;
    private final NetworkStateListener listener;

    public NetworkStateReceiver(Context context, NetworkStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the intent's contents and uses the context given at construction, so each call
        // reports the current state, even when it repeats the last one.
        listener.onNetworkStateChanged(ImpressionDataBuilder.isNetworkConnected(this.context));
    }
}
