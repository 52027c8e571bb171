/*
 * Runs the video ad page in a WebViewContainerActivity with the same bridge, interface name and
 * page type as VideoContainerLandActivity.
 */
package com.fennora.sdk.sen.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.sen.WebViewContainerActivity;

public class VideoContainerPortActivity extends WebViewContainerActivity{


    @Override
    public JsBridge createJsInterface() {
        // Arguments bind to the VideoJsBridge constructor by position, so a change to its
        // parameter order must be made here and in VideoContainerLandActivity.
        return new VideoJsBridge(this, placementId, unit, amount, campaignId, clickUrl, appstoreUrl, impressionUrl, offerId, sessionId, oldSessionId, videoUrl, showType, videoType, ifShowEndcard, elapsedTime, abClickUrl, abClickTaskJson, currentOffer);
    }

    @Override
    public String getJsInterfaceName() {
        return "VideoJsInterface";
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
