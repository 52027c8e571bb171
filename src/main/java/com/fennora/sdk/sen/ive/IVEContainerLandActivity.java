/*
 * A WebViewContainerActivity subclass that adds no behaviour of its own. It only supplies the page
 * bridge: an IveJsInterface built from the inherited offer fields, a fixed interface name and page
 * type 1.
 */
package com.fennora.sdk.sen.ive;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.video.JsBridge;

public class IVEContainerLandActivity extends WebViewContainerActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public JsBridge createJsInterface() {
        // Arguments are positional, so fields land in differently named parameters: appstoreUrl
        // becomes the bridge's clickUrl, oldSessionId its reqId, isIveRewardedByLastState its
        // hasEndCard, showType its adType and isRewarded its sendReport.
        return new IveJsInterface(this, campaignId, offerId, videoUrl, placementId, amount, unit,
                clickUrl, appstoreUrl, impressionUrl, sessionId, oldSessionId, isIveRewardedByLastState, showType, elapsedTime, abClickUrl, abClickTaskJson,
                currentOffer, isRewarded);
    }

    @Override
    public String getJsInterfaceName() {
        return "VideoJsInterface";
    }

    @Override
    public int getPageType() {
        return 1;
    }
}
