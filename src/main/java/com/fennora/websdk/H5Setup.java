/*
 * Static state for the trial-play screen plus a pass-through launcher that forwards every argument
 * unchanged to WebviewActivity.launch.
 */
package com.fennora.websdk;

import android.content.Context;

import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.callback.AdCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The entry of the trial-play (IGE) part: opens the trial-play screen for an offer, and knows
 * whether the H5 bundle that screen loads is in place.
 */
public class H5Setup {
    /**
     * volatile so a flag set on one thread is seen by checks on others; false until
     * setIndexReady(true).
     */
    private static volatile boolean indexReady = false;
    /**
     * Starts as "" and is only read through getVmId.
     */
    private static volatile String vmId = "";

    public static void launch(Context context, String pkgName, int orientationFrom, Offer offer, int orientation,
                              String channel, String instantDuration, AdCallback callback,
                              HashMap<String, Object> params, ArrayList<AdOffer> recoverList) {
        // Nothing is checked here, isIndexReady included.
        WebviewActivity.launch(context, pkgName, orientationFrom, offer, orientation, channel, instantDuration,
                callback, params, recoverList);
    }

    public static void setIndexReady(boolean ready) {
        indexReady = ready;
    }

    /** The H5 bundle's h5/index.html is in place. */
    public static boolean isIndexReady() {
        return indexReady;
    }

    /** The id of the virtual environment the game streams into, "" when there is none. */
    public static String getVmId() {
        return vmId;
    }
}
