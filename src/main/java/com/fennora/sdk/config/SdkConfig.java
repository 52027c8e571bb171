/*
 * Turns the server's config JSON into a settings object, a list of ad placements, a list of
 * appwall animations and a map of cutscene videos, and keeps the raw JSON for isValid and
 * toString. The main constructor creates the collections, builds rawJson and runs parseConfig.
 * parseConfig reads the "data" object key by key, with a default for each missing key, and calls
 * parsePidConfig for each placement entry and parseAppwallAnimation for each animation entry.
 * Parsing also writes preferences, capping settings, popup texts and colors through static
 * helpers, so building an instance changes stored state. The copy constructor shares the settings
 * object and does not parse.
 */
package com.fennora.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.AppwallAnimation;
import com.fennora.sdk.model.CappingSettings;
import com.fennora.sdk.model.CappingType;
import com.fennora.sdk.model.Comment;
import com.fennora.sdk.model.H5BundleInfo;
import com.fennora.sdk.model.LoadingVideo;
import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.sen.video.VideoConfig;
import com.fennora.websdk.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the server config JSON into a settings model, ad placements, appwall animations and
 * cutscene videos. Parsing also writes to preferences and capping storage as side effects.
 */
public class SdkConfig {
    /**
     * Set before parsing, because parsePidConfig reads this field when it saves capping settings
     * and parseConfig writes the TGA key through it.
     */
    private Context context;
    /**
     * The parsed response; isValid checks its top-level keys and toString prints it.
     */
    private JSONObject rawJson;
    private String appId;
    private String channelId;
    /**
     * One entry for each object in data.pids, in array order; entries that are not objects are
     * left out.
     */
    private ArrayList<AdPlacement> pidConfigs;
    /**
     * Keyed by the video's type: 1 holds the portrait video and 2 the landscape one.
     */
    private HashMap<Integer, LoadingVideo> cutsceneVideos;
    private ArrayList<AppwallAnimation> appwallAnimations;
    /**
     * Set only when data.ige is an object; otherwise null unless setH5Bundle is called.
     */
    private H5BundleInfo h5Bundle;

    /**
     * The model class has the same simple name as this class, so it is written with its full name.
     * Null until parseConfig reaches its constructor call.
     */
    private com.fennora.sdk.model.SdkConfig sdkSettings;

    /**
     * Malformed JSON leaves rawJson, appId and channelId null and sdkSettings unset. isValid then
     * returns false.
     */
    public SdkConfig(Context context,
                     String appId,
                     String channelId,
                     String configJson) {
        // Assigned outside the try, so the context is kept even when the JSON does not parse.
        this.context = context;

        // The collections exist before parsing because parseConfig adds to them; a failed parse
        // leaves them empty, not null.
        pidConfigs = new ArrayList<>();
        appwallAnimations = new ArrayList<>();
        cutsceneVideos = new HashMap<>();

        try {

            // TextUtils.isEmpty is also true for null, so a null configJson takes the same path as
            // an empty one.
            if (TextUtils.isEmpty(configJson)) {
                // An empty string becomes an empty object. It has no "data", so parseConfig fails
                // before creating sdkSettings and the config is invalid.
                rawJson = new JSONObject();
            } else {
                // Text that is not a JSON object, such as an array or plain words, throws
                // JSONException here, which skips both parsing and the id assignments.
                rawJson = new JSONObject(configJson);
            }

            // Placements and capping settings are saved here even if the config later turns out
            // invalid.
            parseConfig(context);


            // Null or empty ids are stored as empty strings. These assignments run after
            // parseConfig, so parsing never sees them.
            this.appId = TextUtils.isEmpty(appId) ? "" : appId;
            this.channelId = TextUtils.isEmpty(channelId) ? "" : channelId;

        } catch (JSONException e) {
            e.printStackTrace();
            onInitFailed();
        }


    }

    /**
     * Copies rawJson through a string round trip, but sdkSettings is the same object as the
     * original's. pidConfigs, appwallAnimations and cutsceneVideos are not copied and stay null.
     * parseConfig is not run, so no preferences or capping writes repeat.
     */
    public SdkConfig(SdkConfig originalSdkConfig) {
        try {
            // If the original's rawJson is null, the next line throws NullPointerException; it is
            // caught below, leaving only context set.
            context = originalSdkConfig.getContext();
            // The string round trip builds a separate JSONObject, so changes to one config's raw
            // JSON do not reach the other.
            rawJson = new JSONObject(originalSdkConfig.rawJson.toString());
            appId = originalSdkConfig.appId;
            channelId = originalSdkConfig.channelId;
            sdkSettings = originalSdkConfig.getSettings();
        } catch (Exception e) {
            e.printStackTrace();
            onInitFailed();
        }

    }

    private void onInitFailed() {

    }

    @Override
    public String toString() {
        // String.valueOf gives the text "null" when rawJson was never built.
        return String.valueOf(rawJson);
    }

    /**
     * A value of 1 in either "state" or "code" is enough; optString turns the number 1 into "1".
     * Example: {"code":1,"data":{}} passes the JSON check. It still needs sdkSettings, which
     * exists only if parseConfig reached the line that creates it.
     */
    public boolean isValid() {
        boolean isJsonValid = rawJson != null &&
                (rawJson.has("state") || rawJson.has("code")) &&
                rawJson.has("data")
                && (TextUtils.equals(rawJson.optString("state", ""), "1") || TextUtils.equals(rawJson.optString("code", ""), "1"));

        return isJsonValid && sdkSettings != null;
    }

    /**
     * One try block covers the whole parse, so the first exception stops all later steps. Whatever
     * was set before that point stays.
     */
    private void parseConfig(Context context) {
        try {

            // optJsonObject returns null instead of throwing, so a missing "data" or "player" key
            // does not throw at this point.
            JSONObject data = optJsonObject(rawJson, "data");
            JSONObject videoJson = optJsonObject(data, "player");
            // data is null when "data" is missing or not an object. The NullPointerException here
            // aborts parsing before sdkSettings exists.
            JSONArray pidsJson = data.optJSONArray("pids");
            if (pidsJson != null) {
                // Each entry is parsed together with the whole data object, so a placement can
                // also read top-level keys.
                for (int i = 0; i < pidsJson.length(); i++) {
                    AdPlacement adPlacement = parsePidConfig(data, pidsJson.optJSONObject(i));
                    if (adPlacement != null) pidConfigs.add(adPlacement);
                }
            }
            // Without a "player" object, videoConfig stays null and the settings object is built
            // with null.
            VideoConfig videoConfig = null;
            if (videoJson != null) {
                videoConfig = new VideoConfig();
                videoConfig.md5 = videoJson.optString("player_md5", "");
                // A missing version reads as -1.
                videoConfig.version = videoJson.optInt("player_version", -1);
                videoConfig.url = videoJson.optString("player_url", "");
            }
            // Every value from here on is read with a fallback, so missing keys never throw. A
            // value of the wrong type also falls back; for example "p_switch":"abc" gives 0, while
            // "p_switch":"7" gives 7.
            String tga_key = data.optString("tga_key", "");
            int sps_report_count = data.optInt("sps_report_count", 1);
            String imp_unit = data.optString("imp_unit", "4.0");
            // Key lookups are exact, case included; a key spelled "init_switch_type" would not
            // match and this would fall back to "1".
            String initSwitchType = data.optString("Init_switch_type", "1");
            String imageExpiryTime = data.optString("imageExpiryTime", "604800");
            int p_switch = data.optInt("p_switch", 0);
            int a_df = data.optInt("a_df", 0);
            String t_switch = data.optString("t_switch_type", "1");
            String sdk_res_ver = data.optString("sdk_res_ver", "-1");
            String ad_url = data.optString("ad_url", "http://ad.sdk-host.example/");
            String c_url = data.optString("c_url", "http://crash.sdk-host.example");
            String t_url = data.optString("data_url", "http://data.sdk-host.example/");
            String mt_url = data.optString("material_url", "http://cdn.static-host.example/assets/developer/android/");
            String tp_url = data.optString("template_url", "http://cdn2.sdk-host.example/assets/sdk/template/");
            int config_pred = data.optInt("config_pred", 4);
            double offer_pred = data.optDouble("offer_pred", 1.0d);
            int isLT = data.optInt("is_l_t", 0);
            int ping_count = data.optInt("ping_count", 4);
            int ping_time = data.optInt("ping_timeout", 200);
            // Floor of 200: a value of 150 becomes 200.
            if (ping_time < 200) {
                ping_time = 200;
            }
            int ping_result_time = data.optInt("ping_result_timeout", 10000);
            // Values under 1000 reset to 10000, not to 1000. For example, 500 becomes 10000.
            if (ping_result_time < 1000) {
                ping_result_time = 10000;
            }
            long playicon_time = data.optLong("playicon_time", 2000);
            int imp_freq = data.optInt("imp_freq", 20);
            int timeOut_len = data.optInt("timeout_len", 8);
            int t_c_time = data.optInt("t_c_time", 2);
            int cache_size = data.optInt("cache_size", 20);
            int ad_inva_time = data.optInt("ad_inva_time", 3600);
            int end_close_time = data.optInt("end_close_time", 1);
            String privacyText = data.optString("privacy_text", "http://cdn2.sdk-host.example/assets/sdk/policy.html");
            String debug = data.optString("debug", "1");
            // optBoolean accepts a JSON boolean or the strings "true" and "false"; anything else
            // gives the default.
            boolean isDisplay = data.optBoolean("is_display", true);
            boolean report_data_switch = data.optBoolean("report_data_switch", true);
            String ana = data.optString("ana", "((?:Headless)?(Chrome|chrome))(?:\\)?;?)(?:(?:[:/ ])([0-9A-Z.]+)|/(?:[A-Z]*))");
            int m_time = data.optInt("m_time", 300);
            int close_switch = data.optInt("close_switch", 1);
            int disable_available_event = data.optInt("disable_available_event", 0);
            String mtti_token = data.optString("mtti_token", "");
            String mtti_url = data.optString("mtti_url", "http://ad.sdk-host.example/im");
            String ctit_url = data.optString("ctit_url", "http://ad.sdk-host.example/ic");
            boolean mtti_ctit_isopen = data.optBoolean("mtti_ctit_isopen", true);
            String interrupt_video_show = data.optString("interrupt_video_show", "0");
            int int_retryRequest = data.optInt("retryRequest", 0);
            // "4.0" gives 4.0f. A non-numeric imp_unit throws NumberFormatException before
            // sdkSettings is created, which makes the whole config invalid.
            float coverRatio = Float.parseFloat(imp_unit);
            // Both arrays are null when missing or not arrays; their settings are written further
            // down only when present.
            JSONArray c_node = data.optJSONArray("c_node");
            JSONArray ping_address = data.optJSONArray("ping_address");
            int ping_interval = data.optInt("ping_interval", 300);
            // Each sub-object below is null when missing or not an object, and every block that
            // uses one checks for null first.
            JSONObject ige = optJsonObject(data, "ige");
            JSONObject store_config = optJsonObject(data, "store_config");
            JSONObject ab = optJsonObject(data, "ab");
            JSONObject Interval_time = optJsonObject(data, "Interval_time");
            JSONObject downlaod_col = optJsonObject(data, "downlaod_col");
            JSONObject pop_up = optJsonObject(data, "pop_up");
            JSONObject unavailabPopUp = optJsonObject(data, "unavaiab_pop_up");
            JSONObject cuts = optJsonObject(data, "cutscenes");
            JSONObject re = optJsonObject(data, "re");
            // Animations are collected before the settings object exists, so they are kept even if
            // a later step fails.
            JSONArray appwallAnimationArray = data.optJSONArray("appwall_ani");
            if (appwallAnimationArray != null) {
                for (int i = 0; i < appwallAnimationArray.length(); i++) {
                    AppwallAnimation animation = parseAppwallAnimation(data, appwallAnimationArray.optJSONObject(i));
                    if (animation != null) appwallAnimations.add(animation);
                }
            }
            JSONObject comment = optJsonObject(data, "comments");
            // From this point the settings object exists. A later exception leaves it only partly
            // filled, yet isValid still counts it as present.
            sdkSettings = new com.fennora.sdk.model.SdkConfig(videoConfig);
            sdkSettings.setPlayIconTime(playicon_time);
            sdkSettings.setImageExpiryTime(imageExpiryTime);
            sdkSettings.setAdf(a_df);
            sdkSettings.setConfigPred(config_pred);
            sdkSettings.setCacheSize(cache_size);
            // Fixed at 30; not read from JSON.
            sdkSettings.setThreshold(30);
            sdkSettings.setOfferPred(offer_pred);
            sdkSettings.setImpFreq(imp_freq);
            sdkSettings.setImpUnit(coverRatio);
            // Only the exact string "1" turns the init switch on; "0", "" or any other value turns
            // it off.
            sdkSettings.setInitSwitch(TextUtils.equals(initSwitchType, "1"));
            sdkSettings.setTgaKey(tga_key);
            sdkSettings.setSpsReportCount(sps_report_count);
            sdkSettings.setInterruptVideoShow(interrupt_video_show);
            // Written even when empty, which overwrites any previously stored key.
            PrefsUtils.putString(this.context, "tgaKey", tga_key);
            sdkSettings.setAdUrl(ad_url);
            sdkSettings.setCrashUrl(c_url);
            sdkSettings.setTSwitchType(t_switch);
            sdkSettings.setDisplay(isDisplay);
            sdkSettings.setReportDataSwitch(report_data_switch);
            sdkSettings.setEndCloseTime(end_close_time);
            sdkSettings.setMaterialUrl(mt_url);
            sdkSettings.setTemplateUrl(tp_url);
            sdkSettings.setDataUrl(t_url);
            sdkSettings.setAdInvalidTime(ad_inva_time);
            sdkSettings.setPrivacyText(privacyText);
            sdkSettings.setAna(ana);
            sdkSettings.setTimeoutLen(timeOut_len);
            sdkSettings.setMTime(m_time);
            sdkSettings.setCloseSwitch(close_switch);
            sdkSettings.setDisableAvailableEvent(disable_available_event);
            sdkSettings.setMttiToken(mtti_token);
            sdkSettings.setMttiUrl(mtti_url);
            sdkSettings.setCtitUrl(ctit_url);
            sdkSettings.setMttiCtitOpen(mtti_ctit_isopen);
            // A missing block and an empty block give the same values, because the else branch
            // repeats the optString and optInt defaults.
            if (store_config != null) {
                String reward = store_config.optString("reward", "30");
                int playicon = store_config.optInt("playicon", 1);
                int playbanner = store_config.optInt("playbanner", 1);
                String headVideo = store_config.optString("headVideo", "10");
                String controlLimit = store_config.optString("control_limit", "0");
                sdkSettings.setStoreReward(reward);
                sdkSettings.setStorePlayIcon(playicon);
                sdkSettings.setStorePlayBanner(playbanner);
                sdkSettings.setControlLimit(controlLimit);
                sdkSettings.setHeadVideo(headVideo);
            } else {
                sdkSettings.setStoreReward("30");
                sdkSettings.setStorePlayIcon(1);
                sdkSettings.setStorePlayBanner(1);
                sdkSettings.setControlLimit("0");
                sdkSettings.setHeadVideo("10");
            }
            // As with store_config, a missing block and an empty one give the same values.
            if (ab != null) {
                int num = ab.optInt("ab_num", 5);
                int reqt = ab.optInt("ab_reqt", 300000);
                int agetime = ab.optInt("ab_agetime", 1800000);
                boolean s = ab.optBoolean("ab_switch", true);
                int type = ab.optInt("ab_urlencapsulate_type", 1);
                String url = ab.optString("ab_ad_url", "http://ab.sdk-host.example/t/i");


                sdkSettings.setAbNum(num);
                sdkSettings.setAbReqt(reqt);
                sdkSettings.setAbAgeTime(agetime);
                sdkSettings.setAbSwitch(s);
                sdkSettings.setAbUrlEncapsulateType(type);
                sdkSettings.setAbAdUrl(url);

            } else {
                sdkSettings.setAbNum(5);
                sdkSettings.setAbReqt(300000);
                sdkSettings.setAbAgeTime(1800000);
                sdkSettings.setAbSwitch(true);
                sdkSettings.setAbUrlEncapsulateType(1);
                sdkSettings.setAbAdUrl("http://ab.sdk-host.example/t/i");
            }
            // Same pattern: without the block, the three delay settings take the defaults 1, 3 and
            // 1.
            if (re != null) {
                int close_d = re.optInt("re_close_delay_time", 1);
                int click_d = re.optInt("re_click_delay_time", 3);
                int rewardMin = re.optInt("re_minimum", 1);

                sdkSettings.setReCloseDelayTime(close_d);
                sdkSettings.setReClickDelayTime(click_d);
                sdkSettings.setReMinimum(rewardMin);
            } else {
                sdkSettings.setReCloseDelayTime(1);
                sdkSettings.setReClickDelayTime(3);
                sdkSettings.setReMinimum(1);
            }
            // No else branch. When the block is absent, interval times keep whatever the model
            // already holds.
            if (Interval_time != null) {
                // An empty Interval_time object still sets these defaults, which a missing one
                // does not.
                int Playicon = Interval_time.optInt("playicon_Interval_time", 60);
                int playbanner = Interval_time.optInt("playbanner_Interval_time", 10);
                int appwall = Interval_time.optInt("appwall_interval_time", 20);
                int reward = Interval_time.optInt("reward_interval_time", 5);
                int interstitial = Interval_time.optInt("interstitial_interval_time", 5);
                sdkSettings.setPlayIconIntervalTime(Playicon);
                sdkSettings.setPlayBannerIntervalTime(playbanner);
                sdkSettings.setAppwallIntervalTime(appwall);
                sdkSettings.setRewardIntervalTime(reward);
                sdkSettings.setInterstitialIntervalTime(interstitial);
            }
            sdkSettings.setRetryRequest(int_retryRequest);
            // A Comment is always created, so the settings object never ends up without one after
            // this step.
            Comment comment_ = new Comment();
            if (comment != null) {
                comment_.setCom_delay_time(comment.optString("com_delay_time", "3000"));
                comment_.setCom_show_time(comment.optString("com_show_time", "2500"));
                comment_.setCom_switch_time(comment.optString("com_switch_time", "2500"));

            } else {
                comment_.setCom_delay_time("3000");
                comment_.setCom_show_time("2500");
                comment_.setCom_switch_time("2500");
            }
            sdkSettings.setComment(comment_);

            if (ige != null) {
                // Without a default, a missing key yields an empty string.
                String pl_text = ige.optString("pl_text");
                sdkSettings.setPlText(pl_text);
                // Missing keys give empty strings and a version code of 0, so an ige block without
                // them still produces a bundle.
                h5Bundle = new H5BundleInfo(ige.optString("dist_url"), ige.optInt("version_code"),
                        ige.optString("version_name"), ige.optString("md5"));
            }
            if (downlaod_col != null) {
                // Missing color keys give empty strings, and those are saved too, replacing
                // earlier colors.
                String downloadColorText = downlaod_col.optString("pl_text_col");
                String downloadColorBac = downlaod_col.optString("pl_text_bac_col");
                // Colors are persisted only when the block is present. Otherwise earlier saved
                // values remain.
                ImpressionDataBuilder.setPlTextColors(context, downloadColorText, downloadColorBac);
            }

            if (pop_up != null) {
                // Each missing text key becomes an empty string and is passed on as it is.
                String dialog_up = pop_up.optString("marked_words_up");
                String dialog_down = pop_up.optString("marked_words_down");
                String markedText = pop_up.optString("marked_text");
                String markedButtonUp = pop_up.optString("marked_button_up");
                String markedButtonDown = pop_up.optString("marked_button_down");
                ImpressionDataBuilder.setReturnPopInfo(context, dialog_up, dialog_down, markedText, markedButtonUp, markedButtonDown);
            }
            if (unavailabPopUp != null) {
                String unavailab_dialog_up = unavailabPopUp.optString("unavaiab_marked_words_up");
                String unavailab_dialog_down = unavailabPopUp.optString("unavaiab_marked_words_down");
                String unavailab_markedText = unavailabPopUp.optString("unavaiab_marked_text");
                ImpressionDataBuilder.setNoadPopInfo(context, unavailab_dialog_up, unavailab_dialog_down, unavailab_markedText);
            }

            if (cuts != null) {
                // A missing type reads as 0, which sets no cutscene videos.
                int cutsType = cuts.optInt("cutscenes_type", 0);
                sdkSettings.setCutscenesType(cutsType);
                // The four colors are written only when the cutscenes block exists; each falls
                // back to its default color string.
                sdkSettings.setBackColorValue(cuts.optString("back_color_value", "#FFCD00"));
                sdkSettings.setLoadColorValue(cuts.optString("load_color_value", "#FA0460"));
                sdkSettings.setLoadTextColorValue(cuts.optString("load_text_color_value", "#FFFFFF"));
                sdkSettings.setLoadBorderColorValue(cuts.optString("load_border_color_value", "#FFFFFF"));

                // Cutscene videos are filled only for type 3. For any other type the map stays
                // empty.
                if (cutsType == 3) {
                    LoadingVideo portraitVideo = new LoadingVideo();
                    portraitVideo.setType(1);
                    // A missing URL or MD5 gives an empty string, and the video entry is still put
                    // in the map.
                    portraitVideo.setVideoUrl(cuts.optString("cuts_por_video_url", ""));
                    portraitVideo.setVideoMd5(cuts.optString("cuts_por_video_md5", ""));
                    cutsceneVideos.put(1, portraitVideo);//1竖屏

                    LoadingVideo landscapeVideo = new LoadingVideo();
                    landscapeVideo.setType(2);
                    landscapeVideo.setVideoUrl(cuts.optString("cuts_land_video_url", ""));
                    landscapeVideo.setVideoMd5(cuts.optString("cuts_land_video_md5", ""));
                    cutsceneVideos.put(2, landscapeVideo);//2横屏
                }

            }

            if (c_node != null) {
                ArrayList<Double> c_node_list = new ArrayList<>();
                for (int i = 0; i < c_node.length(); i++) {
                    // Non-numeric entries become NaN.
                    c_node_list.add(c_node.optDouble(i));

                }
                sdkSettings.setCNodes(c_node_list);
            }

            if (ping_address != null) {
                ArrayList<String> ping_address_list = new ArrayList<>();
                for (int i = 0; i < ping_address.length(); i++) {

                    // Non-string entries are stored in their text form; for example 8 becomes "8".
                    ping_address_list.add(ping_address.optString(i));

                }
                sdkSettings.setPingAddresses(ping_address_list);
            }
            // The ping timeouts stored here are the values after the floors applied near the top.
            sdkSettings.setPingCount(ping_count);
            sdkSettings.setPingInterval(ping_interval);
            sdkSettings.setSdkResVer(sdk_res_ver);
            sdkSettings.setPingTimeout(ping_time);
            sdkSettings.setPingResultTimeout(ping_result_time);
            sdkSettings.setPSwitch(p_switch);
            sdkSettings.setTCTime(t_c_time);
            sdkSettings.setIsLT(isLT);

        } catch (Exception e) {
            // The exception is only printed; the constructor goes on to set appId and channelId.
            e.printStackTrace();
        }
    }

    /**
     * Array entries that are not objects give null and are skipped by the caller.
     */
    private AppwallAnimation parseAppwallAnimation(JSONObject data, JSONObject json) {
        AppwallAnimation appwallAnimation = null;
        if (json != null) {
            // Missing URL or MD5 gives an empty string; the animation is still created.
            String appwallCoinUrl = json.optString("appwall_coin_url");
            String appwallCoinMd5 = json.optString("appwall_coin_md5");
            int appwallAnimationType = json.optInt("appwall_animation_type", 0);
            appwallAnimation = new AppwallAnimation();
            appwallAnimation.setAnimationType(appwallAnimationType);
            appwallAnimation.setCoinUrl(appwallCoinUrl);
            appwallAnimation.setCoinMd5(appwallCoinMd5);
        }
        return appwallAnimation;
    }

    /**
     * Builds one placement and saves its capping settings as a side effect. t_switch_type comes
     * from the top-level data, so every placement gets the same value.
     */
    private AdPlacement parsePidConfig(JSONObject data, JSONObject json) {
        AdPlacement adPlacement = null;
        if (json != null) {
            // With no pid_switch_type key the default "1" applies, so switchControllable ends up
            // true.
            String pid_switch = json.optString("pid_switch_type", "1");
            String show_reward = json.optString("show_reward", "1");
            // A missing unit defaults to the PER_DAY value, so only an explicit other value
            // selects PER_HOUR.
            String production_frequency_unit = json.optString("pid_unit", CappingType.PER_DAY.value);
            int production_frequency = json.optInt("pid_freq", 8);
            // A placement with no id is still built, with an empty string as its id.
            String placement_id = json.optString("placement_id", "");
            String pid_type = json.optString("pid_type", "");
            String app_wall_type = json.optString("appwall_type", "1");
            String t_switch_type = data.optString("t_switch_type", "1");
            int close_time = json.optInt("close_delay_time", 0);
            int wall_close_time = json.optInt("wall_close_time", 3);
            int animation_type = json.optInt("appwall_animation_type", 0);

            boolean switchControllable = TextUtils.equals(pid_switch, "1");
            boolean isShowReward = TextUtils.equals(show_reward, "1");
            // Any unit other than the PER_DAY value, including an empty string, is treated as
            // PER_HOUR.
            CappingType cappingType = TextUtils.equals(production_frequency_unit, CappingType.PER_DAY.value) ? CappingType.PER_DAY : CappingType.PER_HOUR;
            // Example: an entry with neither pid_unit nor pid_freq gets per-day capping with a
            // limit of 8; "pid_unit":"x","pid_freq":3 gives per-hour capping with a limit of 3.
            CappingSettings appDefaultFrequency = buildFrequency(cappingType, production_frequency);
            // t_switch_type comes from the data object, so every placement carries the same value.
            adPlacement = new AdPlacement(placement_id, pid_type, t_switch_type, switchControllable, isShowReward, app_wall_type, close_time, wall_close_time, appDefaultFrequency);
            adPlacement.setWallAnimationType(animation_type);
            // These locals hold the values used when pid_type is not "3"; in that case the
            // placement's playicon fields are never set here.
            int play_icon_style_type = 0;
            int play_icon_animation = 0;
            String play_icon_h5 = "";
            String md5 = "";
            String play_icon_version = "";
            // optString turns a numeric 3 into "3", so the type matches whether the server sends
            // it as a number or a string.
            if (TextUtils.equals(pid_type, "3")) {
                JSONObject play_icon_json = json.optJSONObject("playicon");
                // The placement object needs more keys than just "playicon" before the playicon
                // fields are read. When read, the whole playicon object is kept as extra data.
                if (json != null && play_icon_json != null && json.length() > 1) {
                    // Inside the block the style type defaults to 1, not to the 0 used outside it.
                    play_icon_style_type = play_icon_json.optInt("play_icon_style_type", 1);
                    play_icon_animation = play_icon_json.optInt("playicon_animation", 0);
                    play_icon_h5 = play_icon_json.optString("playicon_h5", "");
                    md5 = play_icon_json.optString("playicon_md5", "");
                    play_icon_version = play_icon_json.optString("playicon_version", "");
                    adPlacement.setPlayIconStyleType(play_icon_style_type);
                    adPlacement.setPlayIconAnimation(play_icon_animation);
                    adPlacement.setPlayIconH5(play_icon_h5);
                    adPlacement.setPlayIconMd5(md5);
                    adPlacement.setPlayIconVersion(play_icon_version);
                    adPlacement.setPlayIconJson(play_icon_json.toString());
                }
            }

            if (appDefaultFrequency != null) {
                // Capping is saved while the placement is parsed, before the caller adds it to
                // pidConfigs, and uses the context field.
                CappingManager.saveCappingSettings(context, adPlacement);
            }
        }
        return adPlacement;
    }

    private CappingSettings buildFrequency(CappingType cappingType, int maxFrequency) {
        CappingSettings.CappingSettingsBuilder builder = new CappingSettings.CappingSettingsBuilder();
        // The first argument turns capping on; the type and the limit come from the placement
        // entry.
        builder.configureCapping(true, cappingType, maxFrequency);
        return builder.build();
    }

    /**
     * Returns null when the parent is null or the key is missing or not an object.
     */
    private JSONObject optJsonObject(JSONObject jsonObject, String key) {
        JSONObject subJsonObject = null;
        if (jsonObject != null) {
            // optJSONObject returns null for values that are not objects, such as strings or
            // arrays.
            subJsonObject = jsonObject.optJSONObject(key);
        }
        return subJsonObject;
    }

    /**
     * Private; used by the copy constructor to read the original's context.
     */
    private Context getContext() {
        return context;
    }

    /**
     * A copy-constructed config returns this same instance, so changes made through either config
     * show in both.
     */
    public com.fennora.sdk.model.SdkConfig getSettings() {
        return sdkSettings;
    }

    public H5BundleInfo getH5Bundle() {
        return h5Bundle;
    }

    /**
     * Replaces the bundle parsed from the ige block.
     */
    public void setH5Bundle(H5BundleInfo h5Bundle) {
        this.h5Bundle = h5Bundle;
    }

    /**
     * Returns the live map, so callers' changes affect this config. It is null on a
     * copy-constructed instance.
     */
    public HashMap<Integer, LoadingVideo> getCutsceneVideos() {
        return cutsceneVideos;
    }

    /**
     * Returns the live list, filled during parsing; null on a copy-constructed instance.
     */
    public ArrayList<AppwallAnimation> getAppwallAnimations() {
        return appwallAnimations;
    }

    /**
     * Returns the live list in array order; null on a copy-constructed instance.
     */
    public ArrayList<AdPlacement> getPidConfigs() {
        return pidConfigs;
    }
}
