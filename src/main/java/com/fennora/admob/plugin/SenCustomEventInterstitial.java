/*
 * Adapts an interstitial request from Google's custom-event mediation interface to the SEN SDK.
 * requestInterstitialAd parses the server parameter and installs a SenInterstitialForwarder as the
 * SDK's interstitial listener. If the SDK is already initialized, it prepares the ad at once;
 * otherwise the forwarder's onInitSuccess calls requestSenInterstitial later. showInterstitial
 * then shows the ad for the placementId that the request stored in a field.
 */
package com.fennora.admob.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.fennora.sdk.sen.SEN;
import com.fennora.sdk.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SenCustomEventInterstitial implements CustomEventInterstitial {
    Context mContext;

    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String parameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        String appKey = "";
        Log.d("Ads", "requestInterstitialAd: " + parameter + " customEventExtras: " + bundle);
        try {
            // parameter is expected to be JSON holding appKey and placementId; a missing key gives
            // an empty string. If parsing fails, the request fails.
            JSONObject jsonObject = new JSONObject(parameter);
            appKey = jsonObject.optString("appKey");
            placementId = jsonObject.optString("placementId");
        } catch (JSONException e) {
            e.printStackTrace();
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        if (context instanceof Activity) {
            // A new forwarder is made for each request. Its constructor also registers it as the
            // SDK's init listener, so it must exist before initializeIfNeeded can start SEN.init.
            senCustomInterstitialEnventForwarder = new SenInterstitialForwarder((Activity) context, this, customEventInterstitialListener);
            SEN.setInterstitialAdListener(senCustomInterstitialEnventForwarder);
            // True means init had already finished; false means SEN.init was only just started.
            boolean hadInitilized = InterstitialInitializer.initializeIfNeeded((Activity) context, appKey, senCustomInterstitialEnventForwarder);
            Log.d("Ads", "requiresInitialization: " + hadInitilized);
            // Otherwise the request is made once the SDK reports a successful init
            if (hadInitilized) {
                requestSenInterstitial();
                return;
            }
            return;
        }
        // A non-Activity context fails the request.
        Log.d("Ads", "Sample SDK requires an Activity context to initialize");
        customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }

    protected void requestSenInterstitial() {
        Log.d("Ads", "start requestSenInterstitial： " + placementId);
        SEN.prepareInterstitial(placementId);
    }

    public void showInterstitial() {
        // When the ad is not ready, the failure goes through the forwarder as a load failure. If
        // no request has created a forwarder yet, nothing is reported.
        if (SEN.isInterstitialAvailable(placementId)) {
            SEN.showInterstitialAd(placementId);
        } else if (senCustomInterstitialEnventForwarder != null) {
            senCustomInterstitialEnventForwarder.onSenInterstitialFailed(placementId, MessageBuilder.buildError("onInterstitial Failed : unAvailable "), true);
        }
    }

    public void onDestroy() {
    }

    public void onPause() {

    }

    public void onResume() {
    }

    /**
     * Null until a request arrives with an Activity context.
     */
    SenInterstitialForwarder senCustomInterstitialEnventForwarder;
    /**
     * Stays empty until a parameter is parsed, and also when the parameter has no placementId.
     */
    String placementId = "";
}
