/*
 * Exposes methods to JavaScript running in a WebView so that page clicks, event data and image
 * state reach the SDK and the hosting activity. Each bridge is built with one ad's context (ids,
 * URL, container type, position, session, payload and an Offer callback) and passes those values
 * again on every call. Click handlers first read a price and placement info from whichever of the
 * two activity types hosts the page, then forward everything to AdSdkController. Event data is
 * merged into the common parameter JSON before it is sent.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.model.PlacementConfig;
import com.fennora.sdk.offer.Offer;
import com.fennora.websdk.activity.WebviewActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {
    private String pageId;
    private String eventName = "";
    private String sourceUrl = "";
    private Activity activity;
    private String containerType;
    private Object payload;
    private Offer callback;
    private int index;
    private String sessionId;
    private String appId = "";
    private String channelId = "";
    private String adSlot = "";
    private boolean downloadEnabled;
    private int position;
    private String extra;
    private boolean imageEnabled;
    private String tag;


    public WebJsBridge(Activity activity,String eventName, String pageId,String appId, String channelId, String adSlot, String url, String containerType,
                       boolean downloadEnabled,int position,int index,String sessionId,String extra,boolean imageEnabled,Object payload,String tag,Offer callback) {
        this.activity = activity;
        this.eventName = eventName;
        this.pageId = pageId;
        this.appId = appId;
        this.channelId = channelId;
        this.adSlot = adSlot;
        this.sourceUrl = url;
        this.containerType = containerType;
        this.downloadEnabled = downloadEnabled;
        this.position = position;
        this.index = index;
        this.sessionId = sessionId;
        this.extra = extra;
        this.imageEnabled = imageEnabled;
        this.payload = payload;
        this.tag =tag;
        this.callback = callback;
    }

    /**
     * Only affects handleOfferClick calls made after this point.
     */
    public void setImageEnabled(boolean enabled) {
        imageEnabled = enabled;
    }


    @JavascriptInterface
    public void onClickDownload(String clickArea) {

        String mPrice = "";
        PlacementConfig mConfig = null;
        if (activity instanceof WebviewActivity) {
            // Concatenating an empty string turns the price into a String. The WebviewActivity
            // branch also cancels the pending recover list.
            mPrice = ((WebviewActivity) activity).getPlayTime() + "";
            ((WebviewActivity) activity).setSkipEnabled(true);
            ((WebviewActivity) activity).cancelRecoverList();
            mConfig = ((WebviewActivity) activity).buildPlacementConfig();
        } else if (activity instanceof WebViewContainerActivity) {
            mPrice = ((WebViewContainerActivity) activity).getCurrentCost() + "";
            ((WebViewContainerActivity) activity).markEndcardTime();
            mConfig = ((WebViewContainerActivity) activity).buildReportInfo();
        }

        // The first argument is always an empty string, while mPrice and mConfig come from
        // whichever host branch ran above.
        AdSdkController.getInstance().handleOfferClick("",appId,channelId, adSlot,eventName, pageId, index, clickArea, sourceUrl, containerType, downloadEnabled, position, sessionId, extra, imageEnabled, payload, tag,mPrice, mConfig, callback);
    }

    @JavascriptInterface
    public void doCommonEventData(String commonEventData) {

        try {
            // Malformed input throws JSONException, which is caught below, so nothing is sent.
            JSONObject data = new JSONObject(commonEventData);

            if (!TextUtils.isEmpty(sessionId)) {
                // A non-empty bridge session id replaces any session_id the page supplied.
                data.put("session_id", sessionId);
            }

            JSONObject mCommParams = CommonParams.getInstance().buildCommonJson();
            Iterator iterator = data.keys();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                String value = data.optString(key);
                // Values are copied as strings through optString, so numbers and nested objects
                // arrive as text, and page keys overwrite common parameters of the same name.
                mCommParams.put(key, value);
            }

            AdSdkController.getInstance().sendCommonEvent("common_event_data", 22, mCommParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onImageState(int state) {
        if (activity != null && !TextUtils.isEmpty(containerType)) {
            // Container type "3" is treated as WebviewActivity, and any other non-empty type as
            // WebViewContainerActivity. State 1 sets the flag to true, state 2 sets it to false,
            // and any other state changes nothing.
            if (TextUtils.equals(containerType, "3")) {
                if (state == 1) {
                    ((WebviewActivity) activity).setSkipEnabled(true);
                } else if (state == 2) {
                    ((WebviewActivity) activity).setSkipEnabled(false);
                }
            } else if (state == 1) {
                ((WebViewContainerActivity) activity).setAdClosed(true);
            } else if (state == 2) {
                ((WebViewContainerActivity) activity).setAdClosed(false);
            }
        }
    }

    @JavascriptInterface
    public void onClickDownload() {
        // A call from script with no argument uses "3" as the click area.
        this.onClickDownload("3");
    }
}
