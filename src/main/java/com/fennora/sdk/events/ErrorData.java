/*
 * Flattens one OfferInfo describing a failed offer into a JSONObject for reporting. toJsonObj
 * copies identifiers, timings and lead-video fields under short keys, and reads an "ss" integer
 * through PrefsUtils and an "ige_log" flag through ImpressionDataBuilder. That flag decides
 * whether extra diagnostic data and the IgeClientInfo timings are added. Every put sits in one try
 * block, so the first exception stops filling and the partly built object is returned.
 */
package com.fennora.sdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.OfferInfo;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.utils.ReportKeys;
import com.fennora.websdk.PrefsUtils;

import org.json.JSONObject;

public class ErrorData {

    /**
     * Held from construction and read anew on each toJsonObj call, so changes made to the
     * OfferInfo later show up in later reports.
     */
    private OfferInfo sanErrorBean;
    private IgeClientInfo igeClientInfo;
    /**
     * ige_exp, video_type and igeClientInfo are overwritten on every toJsonObj call; they carry no
     * state between calls.
     */
    private String ige_exp;
    private int video_type;

    public ErrorData(OfferInfo sanErrorBean) {
        this.sanErrorBean = sanErrorBean;
    }

    /**
     * With a null OfferInfo, the first put throws inside the try, so the caller gets an empty
     * object instead of an exception.
     */
    public JSONObject toJsonObj(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("placement_id",sanErrorBean.getPlacementId());
            jsonObject.put("campaignid",sanErrorBean.getCampaignId());
            jsonObject.put("reason",sanErrorBean.getReason());
            jsonObject.put("user_id",sanErrorBean.getUserId());
            jsonObject.put("time_stamp",sanErrorBean.getTimestamp());
            jsonObject.put("session_id",sanErrorBean.getSessionId());
            jsonObject.put("offerid",sanErrorBean.getOfferId());
            jsonObject.put("preload_time",sanErrorBean.getStartTime());
            jsonObject.put("broadcast_time",sanErrorBean.getEndTime());
            // Ping results go under the key held in ReportKeys.EXTRA_KEY, so changing that
            // constant changes the reported field name.
            jsonObject.put(ReportKeys.EXTRA_KEY,sanErrorBean.getPingResults());
            jsonObject.put("ss", PrefsUtils.getInt(context, "ss", 0));
            // Only a stored value of exactly 1 turns on the extra fields. The default 0, or any
            // other value, leaves them out.
            int ige_log = ImpressionDataBuilder.getPrefInt(context,"ige_log",0);
            if (ige_log ==1) {
                String ige_data = sanErrorBean.getIgeData();
                // ige_data is omitted when empty. ige_exp below is always written, as "" when
                // missing, so consumers see that key whenever logging is on.
                if (!TextUtils.isEmpty(ige_data)) {
                    jsonObject.put("ige_data", ige_data);
                }
                ige_exp = sanErrorBean.getExpData();
                if (TextUtils.isEmpty(ige_exp)) {
                    ige_exp = "";
                }
                jsonObject.put("ige_exp", ige_exp);
            }
            video_type = sanErrorBean.getVideoType();
            // A getPrefail() of 0 forces video_type to 0. The same value is also sent below as
            // ige_prefail.
            if (sanErrorBean.getPrefail() == 0) {
                video_type = 0;
            }
            jsonObject.put("video_type", video_type);
            jsonObject.put("is_ol", sanErrorBean.isOnline());
            jsonObject.put("reqid",sanErrorBean.getOldSessionId());
            jsonObject.put("dns_result",sanErrorBean.getPingDone());
            jsonObject.put("dns_ip",sanErrorBean.getDeviceIp());
            jsonObject.put("d_value_time",sanErrorBean.getElapsedTime());
            jsonObject.put("websdk_version",sanErrorBean.getWebsdkVersion());
            jsonObject.put("leadvideo_flag",sanErrorBean.getLeadVideoFlag());
            jsonObject.put("uuid",sanErrorBean.getShowUuid());
            igeClientInfo = sanErrorBean.getClientInfo();
            // The timing keys need both a client info object and logging turned on. If either is
            // missing, every key from clk_t to start_flag is left out.
            if (null != igeClientInfo && ige_log==1) {
                jsonObject.put("clk_t",igeClientInfo.getClick_offer());
                jsonObject.put("view_appear_t",igeClientInfo.getView_appear());
                jsonObject.put("crt_w_t",igeClientInfo.getCreate_webview());
                jsonObject.put("lh5_bt",igeClientInfo.getLoad_h5_begin());
                jsonObject.put("lh5_et",igeClientInfo.getLoad_h5_end());
                jsonObject.put("init_w_bt",igeClientInfo.getInit_websdk_begin());
                jsonObject.put("init_w_et",igeClientInfo.getInit_websdk_end());
                jsonObject.put("init_w_flag",igeClientInfo.getInit_websdk_called());
                jsonObject.put("start_bt",igeClientInfo.getStart_websdk_begin());
                jsonObject.put("start_et",igeClientInfo.getStart_websdk_end());
                jsonObject.put("start_flag",igeClientInfo.getStart_websdk_called());
            }

            jsonObject.put("is_js_pl", sanErrorBean.getJsPreloaded());
            jsonObject.put("lead_is_ol", sanErrorBean.getLeadVideoState());
            jsonObject.put("leadvideo_result", sanErrorBean.getLeadVideoRollFlag());
            jsonObject.put("first_frame", sanErrorBean.getLeadVideoStartCost());
            jsonObject.put("co", sanErrorBean.getLeadVideoEndFlag());
            jsonObject.put("ige_prefail", sanErrorBean.getPrefail());
            jsonObject.put("ige_preload_status", sanErrorBean.getPreloadStatus());
            jsonObject.put("lead_cont_reason", sanErrorBean.getLeadContReason());
            jsonObject.put("lead_cont_result", sanErrorBean.getLeadContResult());
            jsonObject.put("load_code",sanErrorBean.getErrorCode());
            jsonObject.put("load_reason",sanErrorBean.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
