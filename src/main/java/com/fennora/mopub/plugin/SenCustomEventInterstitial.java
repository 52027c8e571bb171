/*
 * Runs a MoPub interstitial custom event on the SEN SDK. loadInterstitial reads appKey and
 * placementId from the local extras and passes MoPub's GDPR state to SEN. It then builds a
 * forwarder, which becomes both the SDK's interstitial listener and its init listener, and starts
 * the SDK if needed. The ad is requested at once only when init had already succeeded. Otherwise
 * the forwarder's onInitSuccess calls requestSenInterstitial later. showInterstitial shows a ready
 * ad, or else opens the SDK's EmActivity with the forwarder as its pending callback.
 */
package com.fennora.mopub.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.fennora.sdk.sen.SEN;
import com.fennora.websdk.activity.EmActivity;

import java.util.Map;

public class SenCustomEventInterstitial extends CustomEventInterstitial {
    /**
     * Empty until loadInterstitial copies it from the local extras, and null if that key is
     * absent. Both request and show use it.
     */
    String placementId = "";
    private CustomEventInterstitialListener mInterstitialListener;
    Context mContext;
    private SenInterstitialForwarder senCustomInterstitialEnventForwarder;

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener interstitialListener, Map<String, Object> serverExtras, Map<String, String> localExtras) {
        mInterstitialListener = interstitialListener;

        mContext = context;
        // GDPR is set before the SDK is initialized or asked for an ad.
        final boolean gdprApplies = MoPub.getPersonalInformationManager().gdprApplies();
        SEN.setGDPR(gdprApplies);
        Log.d("mopub", "checkAndInitializeSdk parameter: " + localExtras.toString() + ", gdpr: " + gdprApplies);
        String appKey = localExtras.get("appKey");
        placementId = localExtras.get("placementId");

        // The forwarder posts every callback through Activity.runOnUiThread, so a non-Activity
        // context ends the request here.
        if (!(context instanceof Activity)) {
            MoPubLog.d("Unable to request sen interstitial. Invalid context provided.");
            return;
        }
        senCustomInterstitialEnventForwarder = new SenInterstitialForwarder((Activity) context, serverExtras, localExtras, SenCustomEventInterstitial.this, mInterstitialListener);
        SEN.setInterstitialAdListener(senCustomInterstitialEnventForwarder);
        // Runs after the listener is registered, so a fresh init's onInitSuccess finds this
        // forwarder in place.
        boolean mDidInitializeSdk = InterstitialSdkInitializer.initInterstitialSdk((Activity) context, appKey, senCustomInterstitialEnventForwarder);
        Log.d("mopub", "requestSenInterstitial status: " + mDidInitializeSdk);
        if (mDidInitializeSdk) {
            requestSenInterstitial();
        }
    }

    /**
     * Reached from loadInterstitial when the SDK is already up, and otherwise from
     * SenInterstitialForwarder.onInitSuccess.
     */
    protected void requestSenInterstitial() {
        Log.d("mopub", "start requestSenInterstitial: " + placementId);
        SEN.prepareInterstitial(placementId);
    }

    @Override
    protected void showInterstitial() {
        if (SEN.isInterstitialAvailable(placementId)) {
            SEN.showInterstitialAd(placementId);
        } else {
            // mContext is null only when loadInterstitial has not run. In that case nothing is
            // shown and MoPub hears nothing.
            if (null != mContext) {
                // Fall back to the SDK's own activity when no interstitial is ready
                EmActivity.setPendingCallback(senCustomInterstitialEnventForwarder, placementId);
                Intent i = new Intent(mContext, EmActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        }
    }

    @Override
    protected void onInvalidate() {

    }
}
