/*
 * Adapts Google's rewarded-video mediation adapter calls to the SEN SDK. initialize reads a JSON
 * parameter from the server bundle, registers a SenRewardedForwarder as the SDK's rewarded
 * listener, and starts SEN.init when needed. loadAd parses the same parameter again and prepares
 * the ad, and showVideo shows the ad for the last parsed placementId. Every SDK event reaches the
 * mediation listener through the forwarder.
 */
package com.fennora.admob.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.fennora.sdk.sen.SEN;

import org.json.JSONException;
import org.json.JSONObject;

public class SenCustomEventReward implements MediationRewardedVideoAdAdapter {
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String s, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle bundle, Bundle bundle1) {
        // The server-side parameter arrives under the "parameter" key of the first bundle.
        String parameter = bundle.getString("parameter");
        parameter = bundle.getString("parameter");
        String appKey = "";
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            appKey = jsonObject.optString("appKey");
            placementId = jsonObject.optString("placementId");

        } catch (JSONException e) {
            e.printStackTrace();
            mediationRewardedVideoAdListener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        if (context instanceof Activity) {
            // The forwarder's constructor takes the SDK's init listener slot. It keeps any
            // interstitial forwarder that is still waiting for init, so both hear the result.
            senCustomRewardedEnventForwarder = new SenRewardedForwarder((Activity) context, mediationRewardedVideoAdListener, this);
            SEN.setRewardedAdListener(senCustomRewardedEnventForwarder);
            // No load is requested here; success is reported through the forwarder's
            // onInitSuccess, or at once when the SDK was already initialized, and loadAd fetches
            // the ad separately.
            if (RewardedInitializer.initializeIfNeeded((Activity) context, appKey, senCustomRewardedEnventForwarder)) {
                mediationRewardedVideoAdListener.onInitializationSucceeded(this);
            }
        } else {
            Log.d("Ads", "Sample SDK requires an Activity context to initialize");
            mediationRewardedVideoAdListener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
        }

    }

    /**
     * Both initialize and loadAd overwrite this, and showVideo uses whichever value was parsed
     * last.
     */
    String placementId = "";

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle bundle, Bundle bundle1) {
        String parameter = bundle.getString("parameter");
        parameter = bundle.getString("parameter");
        String appKey = "";
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            appKey = jsonObject.optString("appKey");
            placementId = jsonObject.optString("placementId");
        } catch (JSONException e) {
            e.printStackTrace();
            // A bad parameter at load time is reported through the forwarder as a load failure
            // with a null error, which becomes code 600. Before initialize has made a forwarder,
            // nothing is reported.
            if (senCustomRewardedEnventForwarder != null) {
                senCustomRewardedEnventForwarder.onRewardedAdShowFailed(placementId, null);
            }
            return;
        }
        // Load success arrives later, as an availability change on the forwarder.
        SEN.prepareRewardedAd(placementId);
    }

    @Override
    public void showVideo() {
        SEN.showRewardedAd(placementId);
    }

    @Override
    public boolean isInitialized() {
        // Without a forwarder, meaning before an initialize with an Activity context, the adapter
        // counts as not initialized. Otherwise it reads the forwarder's static flag, which all
        // rewarded forwarders share.
        if (senCustomRewardedEnventForwarder != null) {
            return senCustomRewardedEnventForwarder.isInitialized();
        }
        return false;
    }

    SenRewardedForwarder senCustomRewardedEnventForwarder;

}
