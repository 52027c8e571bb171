/*
 * Converts a dp length to whole pixels through ImpressionDataBuilder.dpToPx, narrowing its result
 * to int.
 */
package com.fennora.sdk.utils;

import com.fennora.sdk.sen.ImpressionDataBuilder;

public class DimenUtils {

    /** dp to whole pixels at the system density, rounded to nearest. */
    public static int dpToPx(long dp) {
        return (int) ImpressionDataBuilder.dpToPx(dp);
    }
}
