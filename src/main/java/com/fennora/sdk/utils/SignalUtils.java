/*
 * Copies the int stored under "ss", with 0 as fallback, into CommonParams so later reports carry
 * it.
 */
package com.fennora.sdk.utils;

import android.content.Context;

import com.fennora.sdk.CommonParams;
import com.fennora.websdk.PrefsUtils;

public class SignalUtils {

    /**
     * Hands the signal strength last stored under "ss" (dBm) to the common report fields.
     */
    public static void updateSignal(Context context) {
        CommonParams.getInstance().setSignalStrength(PrefsUtils.getInt(context, "ss", 0));
    }
}
