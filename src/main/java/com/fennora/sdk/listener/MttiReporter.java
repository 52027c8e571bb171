/*
 * Builds a GET tracker URL from the config's impression or click URL, with the token, the shown
 * ad's package and the campaign and offer ids, and fires it on the SDK pool without reading the
 * answer. Both report methods go through settings(), which gives null until the config is ready
 * and its mtti/ctit switch is on, so calls made before then are dropped. reportAppId is static and
 * is read at the moment each URL is built.
 */
package com.fennora.sdk.listener;

import android.net.Uri;

import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.model.SdkConfig;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.net.HttpUtil;

/**
 * Tells the config's impression (mtti_url) and click (ctit_url) trackers about an ad, for the app
 * package of the ad shown last, when the config switches them on.
 */
public class MttiReporter {
    /** The package of the ad app shown last. */
    public static String reportAppId = "";

    public static void reportImpression(String campaignId, String offerId) {
        SdkConfig settings = settings();
        if (settings != null) {
            send(settings.getMttiUrl(), settings.getMttiToken(), campaignId, offerId);
        }
    }

    public static void reportClick(String campaignId, String offerId) {
        SdkConfig settings = settings();
        if (settings != null) {
            // Clicks go to the ctit URL but carry the same mtti token as impressions.
            send(settings.getCtitUrl(), settings.getMttiToken(), campaignId, offerId);
        }
    }

    private static SdkConfig settings() {
        AdSdkController controller = AdSdkController.getInstance();
        if (!controller.isConfigReady() || !controller.getSdkConfig().getSettings().isMttiCtitOpen()) {
            return null;
        }
        return controller.getSdkConfig().getSettings();
    }

    private static void send(String url, String token, String campaignId, String offerId) {
        // appendQueryParameter encodes each value; with campaign "c1" and offer "o1" the tracker
        // ends in &campaignid=c1&offerid=o1 after the token and appid.
        final String tracker = Uri.parse(url).buildUpon().appendQueryParameter("token", token)
                .appendQueryParameter("appid", reportAppId).appendQueryParameter("campaignid", campaignId)
                .appendQueryParameter("offerid", offerId).build().toString();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.openConnection(tracker, "GET", null, null).disconnect();
                } catch (Exception e) {
                    SenLogger.e("MttiReporter", "tracker " + tracker + " failed", e);
                }
            }
        });
    }
}
