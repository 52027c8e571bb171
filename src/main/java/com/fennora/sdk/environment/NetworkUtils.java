/*
 * Maps the SDK's network type name to a numeric report code.
 */
package com.fennora.sdk.environment;

import android.content.Context;

import com.fennora.sdk.sen.ImpressionDataBuilder;

public class NetworkUtils {

    /**
     * The network as a report code: 0 none, 1 Wi-Fi, 2 cellular.
     */
    public static int getNetworkCode(Context context) {
        String type = ImpressionDataBuilder.getNetworkType(context);
        if ("none".equals(type)) {
            return 0;
        }
        // Anything that is neither "none" nor "wifi" counts as cellular, including a type this
        // method doesn't know.
        return "wifi".equals(type) ? 1 : 2;
    }
}
