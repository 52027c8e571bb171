/*
 * Process-wide flag, volatile so a change made on one thread is seen by readers on others.
 */
package com.fennora.sdk.sen.videob.config;

/**
 * Whether the shared video player is in use, so screens release it only then.
 */
public class PlayerConfig {
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        PlayerConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
