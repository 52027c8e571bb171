package stubs;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for AdMob's mediation host (AdMob, an ad service, is not rebuilt; its interfaces are
 * the real ones from play-services-ads-lite): the listener it hands a custom event, recording as
 * lines in told what the custom event tells it. The test or example makes the host's calls.
 */
public class AdMobHost implements CustomEventInterstitialListener, MediationRewardedVideoAdListener {
    public final BlockingQueue<String> told = new LinkedBlockingQueue<String>();

    public void onAdLoaded() {
        told.add("interstitial loaded");
    }

    public void onAdFailedToLoad(int errorCode) {
        told.add("interstitial failed " + errorCode);
    }

    public void onAdOpened() {
        told.add("interstitial opened");
    }

    public void onAdClicked() {
        told.add("interstitial clicked");
    }

    public void onAdClosed() {
        told.add("interstitial closed");
    }

    public void onAdLeftApplication() {
        told.add("interstitial left application");
    }

    public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded initialized");
    }

    public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode) {
        told.add("rewarded initialization failed " + errorCode);
    }

    public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded loaded");
    }

    public void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded opened");
    }

    public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded started");
    }

    public void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded closed");
    }

    public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) {
        told.add("rewarded " + reward.getAmount() + " " + reward.getType());
    }

    public void onAdClicked(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded clicked");
    }

    public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) {
        told.add("rewarded failed " + errorCode);
    }

    public void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded left application");
    }

    public void onVideoCompleted(MediationRewardedVideoAdAdapter adapter) {
        told.add("rewarded completed");
    }

    public void zzb(Bundle bundle) {
    }
}
