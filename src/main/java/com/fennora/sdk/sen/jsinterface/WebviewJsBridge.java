/*
 * Takes calls from a web page's script and passes them to a WebviewActivity or to the SDK's event
 * reporting. clickArea parses a JSON rectangle into Margins and gives it to the activity as its
 * touch area. onClosed asks the activity to hide its recover web view. doCommonEventData lays the
 * page's keys over the common params and sends the result as a common event. The only state is the
 * activity given at construction; when it is null, each method skips its activity step.
 */
package com.fennora.sdk.sen.jsinterface;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.model.Margins;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.websdk.activity.WebviewActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewJsBridge {
    private WebviewActivity activity;

    public WebviewJsBridge(WebviewActivity activity) {
        this.activity = activity;
    }

    /**
     * 更新点击区域
     */
    @JavascriptInterface
    public void clickArea(String clickArea) {
        // Text that is not a JSON object, or a value such as "abc" that cannot be parsed as a
        // float, is caught and logged, and no touch area is set.
        try {
            JSONObject jsonObject = new JSONObject(clickArea);
            // Each of x, y, w, h falls back to 0 when it is missing, empty or the text "null".
            // Values go in as they are: {"x":10,"y":20,"w":300,"h":50} gives left 10, top 20,
            // right 300, bottom 50.
            String left = jsonObject.optString("x", "0");
            float l = 0;
            if (!TextUtils.isEmpty(left) && !"null".equals(left)) {
                l = Float.parseFloat(left);
            }
            String top = jsonObject.optString("y", "0");
            float t = 0;
            if (!TextUtils.isEmpty(top) && !"null".equals(top)) {
                t = Float.parseFloat(top);
            }
            String right = jsonObject.optString("w", "0");
            float r = 0;
            if (!TextUtils.isEmpty(right) && !"null".equals(right)) {
                r = Float.parseFloat(right);
            }
            String bottom = jsonObject.optString("h", "0");
            float b = 0;
            if (!TextUtils.isEmpty(bottom) && !"null".equals(bottom)) {
                b = Float.parseFloat(bottom);
            }
            Margins marginRect = new Margins();
            marginRect.setLeft(l);
            marginRect.setTop(t);
            marginRect.setRight(r);
            marginRect.setBottom(b);

            // With no activity, the parsed area is dropped.
            if (activity != null) {
                activity.setLeadTouchArea(marginRect);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭按钮
     */
    @JavascriptInterface
    public void onClosed() {
        // Nothing happens when the bridge was built without an activity.
        if (activity != null) {
            activity.hideRecoverWebView();
        }
    }

    /**
     * 上报事件
     */
    @JavascriptInterface
    public void doCommonEventData(String data) {
        try {
            // Data that is not a JSON object throws JSONException, which is logged, and no event
            // is sent.
            JSONObject dataJson = new JSONObject(data);
            if (activity != null && !TextUtils.isEmpty(activity.sessionId)) {
                // The activity's session id replaces any session_id sent by the page.
                dataJson.put("session_id", activity.sessionId);
            }
            JSONObject commonData = CommonParams.getInstance().buildCommonJson();
            Iterator iterator = dataJson.keys();
            // Every value is copied as a string, and page keys override common params of the same
            // name.
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = dataJson.optString(key);
                commonData.put(key, value);
            }
            // The same event name and code 22 are used by IveJsInterface.doCommonEventData, so
            // both bridges report to one stream.
            AdSdkController.getInstance().sendCommonEvent("common_event_data", 22, commonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
