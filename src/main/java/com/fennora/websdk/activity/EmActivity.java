/*
 * Finishes in onCreate as soon as its layout is set, so its only effect is that onDestroy reports
 * an interstitial failure for the placement stored earlier. The listener and placement id are
 * static, so setPendingCallback must be called before the activity starts, and the most recent
 * values are the ones reported.
 */
package com.fennora.websdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fennora.mopub.plugin.SenInterstitialForwarder;
import com.fennora.sdk.R;
import com.fennora.sdk.utils.MessageBuilder;

public class EmActivity extends Activity {

    static SenInterstitialForwarder listener;
    static String placementId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_em);
        finish();

    }

    public static void setPendingCallback(SenInterstitialForwarder listener, String placementId) {
        EmActivity.listener = listener;
        EmActivity.placementId = placementId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nothing is reported when no listener has been set.
        if (listener != null) {
            listener.onSenInterstitialFailed(placementId,  MessageBuilder.buildError("onInterstitial Failed : unAvailable "), true);

        }
    }
}
