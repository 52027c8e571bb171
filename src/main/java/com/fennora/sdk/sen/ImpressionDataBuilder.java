/*
 * Static helpers around the app's SharedPreferences, mostly the file named
 * Mediation_Shared_Preferences, plus network, display and thread checks. Each setter opens an
 * editor, writes one or a few keys and hands it to commitEditor, which chooses commit or apply by
 * the calling thread; each getter reads the same key with its own default. Keys are either fixed
 * or made by appending an id to a prefix, so values are kept separately per placement or per cid.
 * A null Context never throws in most methods: setters do nothing and getters return an empty or
 * zero value that can differ from the stored default. Some methods are synchronized on the class,
 * and an in-memory counter sits beside the stored values.
 */
package com.fennora.sdk.sen;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionDataBuilder {
    private static int initialValue = 1;
    private static String cachedValue = "";
    /**
     * Held in memory only, so it starts at 0 in each process and is not persisted.
     */
    private static int counter = 0;

    public static String getCachedValue() {
        return cachedValue;
    }

    /**
     * Reduces connectivity to one of "none", "wifi" or "cellular". A null context or a missing
     * ConnectivityManager is reported as "cellular".
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "cellular";
        }
        final String mobile = "MOBILE";
        final String wifi  = "WIFI";
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "cellular";
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "none". A type name of WIFI in
        // any case gives "wifi". MOBILE and every other type name, Ethernet for example, give
        // "cellular".
        return (activeNetwork == null || !activeNetwork.isConnected()) ? "none" : (activeNetwork.getTypeName().equalsIgnoreCase(mobile) ? "cellular" : (activeNetwork.getTypeName().equalsIgnoreCase(wifi) ? "wifi" : "cellular"));
    }

    /**
     * Maps "IS" and "RV" to their own preference keys. Any other t, null included, gives the
     * empty-string key, so all such types share one entry.
     */
    private static String getDefaultEventsUrl(String t) {
        if ("IS".equals(t)) {
            return "default_is_events_url";
        } else if ("RV".equals(t)) {
            return "default_rv_events_url";
        } else {
            return "";
        }
    }

    /**
     * Same IS/RV mapping as getDefaultEventsUrl, used by both setOptOutEvents and getOptOutEvents
     * so they address the same key.
     */
    private static String getDefaultOptOutEvents(String t) {
        if ("IS".equals(t)) {
            return "default_is_opt_out_events";
        } else if ("RV".equals(t)) {
            return "default_rv_opt_out_events";
        } else {
            return "";
        }
    }

    /**
     * Same IS/RV mapping, used as the key for getFormatterType.
     */
    private static String getDefaultFormatterType(String t) {
        if ("IS".equals(t)) {
            return "default_is_events_formatter_type";
        } else if ("RV".equals(t)) {
            return "default_rv_events_formatter_type";
        } else {
            return "";
        }
    }

    /**
     * Unlike the other setters, this one writes to the preferences file named
     * SHARED_PREFERENCES_NAME. Any exception is swallowed.
     */
    public synchronized static void setEventsUrl(Context context, String t, String url) {
        if (context == null) {
            return;
        }
        try {
            final SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCES_NAME", MODE_PRIVATE).edit();
            editor.putString(getDefaultEventsUrl(t), url);
            commitEditor(editor);
        } catch (Exception e) {

        }
    }

    /**
     * Stores the array as comma-terminated text: {3, 7} becomes "3,7,". A null array stores null,
     * which reads back as absent.
     */
    public synchronized static void setOptOutEvents(Context context, String t, int[] optOutEvents) {
        if (context == null) {
            return;
        }
        try {
            final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
            String toSave = null;
            if (optOutEvents != null) {
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < optOutEvents .length; i++) {
                    // The trailing comma after the last value does no harm, because
                    // StringTokenizer in getOptOutEvents skips empty tokens.
                    strBuilder.append(optOutEvents[i]).append(",");
                }
                toSave = strBuilder.toString();
            }
            editor.putString(getDefaultOptOutEvents(t), toSave);
            commitEditor(editor);
        } catch (Exception e){

        }
    }

    /**
     * Returns the stored formatter for t, or the caller's formatterType if none is stored or
     * reading throws. A null context returns "" rather than formatterType.
     */
    public synchronized static String getFormatterType(Context context, String t, String formatterType) {
        if (context == null) {
            return "";
        }
        String formatter = formatterType;
        try{
            formatter = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getString(getDefaultFormatterType(t), formatterType);
        } catch (Exception e){

        }
        return formatter;
    }

    /**
     * Parses the text written by setOptOutEvents back into ints: "3,7," gives {3, 7}. A null
     * context gives an empty array, while a missing or empty entry gives null.
     */
    public synchronized static int[] getOptOutEvents(Context context, String t) {
        if (context == null) {
            return new int[0];
        }
        int[] optOutEvents = null;
        try{
            String optOutEventsStr = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getString(getDefaultOptOutEvents(t), null);

            if (!TextUtils.isEmpty(optOutEventsStr)) {
                StringTokenizer strBuilder = new StringTokenizer(optOutEventsStr, ",");
                ArrayList<Integer> events = new ArrayList<>();
                while (strBuilder.hasMoreTokens()) {
                    // A non-numeric token such as "x" in "3,x," throws NumberFormatException,
                    // which the catch below swallows. optOutEvents is still null at that point, so
                    // null is returned.
                    events.add(Integer.parseInt(strBuilder.nextToken()));
                }
                optOutEvents = new int[events.size()];
                for (int i = 0; i < optOutEvents.length; i++) {
                    optOutEvents[i] = events.get(i).intValue();
                }
            }
        } catch (Exception e){

        }
        return optOutEvents;
    }

    /**
     * Clears the first_init flag. isFirstInit reports true until this has run once.
     */
    public static void markInitDone(Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putBoolean("first_init", false);
        commitEditor(editor);
    }

    public static void setRecoverListSlideCount(Context context, int count) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putInt("recover_list_slide_count", count);
        commitEditor(editor);
    }

    /**
     * Returns 0 both when nothing is stored and when the context is null.
     */
    public static int getRecoverListSlideCount(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getInt("recover_list_slide_count", 0);
    }

    public static void setRecoverListViewCount(Context context, int count) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putInt("recover_list_view_count", count);
        commitEditor(editor);
    }

    public static int getRecoverListViewCount(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getInt("recover_list_view_count", 0);
    }

    /**
     * Defaults to true, so it stays true until markInitDone stores false.
     */
    public static boolean isFirstInit(Context context) {
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getBoolean("first_init", true);
    }

    /**
     * One stored response per placement, under the key "last_response_" + placementId.
     * Synchronized on the class like the other synchronized setters.
     */
    public synchronized static void setLastResponse(Context context, String placementId, String response) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("last_response_" + placementId, response);
        commitEditor(editor);
    }

    public static String getLastResponse(Context context, String placementId) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("last_response_" + placementId, "");
    }

    public synchronized static void setMaxImpressionFreq(Context context, int maxImpressionFreq) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putInt("max_impression_freq", maxImpressionFreq);
        commitEditor(editor);
    }

    /**
     * Returns 99 when nothing is stored, but 0 when the context is null.
     */
    public static int getMaxImpressionFreq(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getInt("max_impression_freq", 99);
    }

    /**
     * Time value kept per placement under "last_response_overstamp_" + placementId.
     * getLastResponseOverstamp returns 0 when it is absent.
     */
    public synchronized static void setLastResponseOverstamp(Context context, String placementId, long overstamp) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putLong("last_response_overstamp_" + placementId, overstamp);
        commitEditor(editor);
    }

    public static long getLastResponseOverstamp(Context context, String placementId) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getLong("last_response_overstamp_" + placementId, 0);
    }

    public synchronized static void setOfferWallStyles(Context context, String placementId, String styles) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("offer_wall_styles_" + placementId, styles);
        commitEditor(editor);
    }

    /**
     * Delegates to getPrefString, so a null context or a missing key both give "".
     */
    public static String getOfferWallStyles(Context context, String placementId) {
        return getPrefString(context, "offer_wall_styles_" + placementId, "");
    }

    /**
     * The JSON text is passed through StringCodec.encode before it is stored. getGeneralProperties
     * applies StringCodec.decode when reading it back.
     */
    public synchronized static void setGeneralProperties(Context context, JSONObject generalProperties) {
        if (context == null || generalProperties == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("general_properties", StringCodec.encode(generalProperties.toString()));
        commitEditor(editor);
    }

    /**
     * Returns a new empty JSONObject when the context is null or the decoded text is not valid
     * JSON.
     */
    public synchronized static JSONObject getGeneralProperties(Context context) {
        JSONObject generalPropertiesJo = new JSONObject();

        if (context == null) {
            return generalPropertiesJo;
        }

        // The default, used when nothing is stored, is the text "{}", and it too goes through
        // StringCodec.decode before parsing.
        String result = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getString("general_properties", generalPropertiesJo.toString());

        try {
            // Only JSONException is caught here.
            generalPropertiesJo = new JSONObject(StringCodec.decode(result));
        } catch (JSONException e) {

        }
        return generalPropertiesJo;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Builds {"provider":"Mediation"}, and adds "networkInstance" with the string "true" when
     * multiple ad objects are used. The JSONException catch leaves any keys already added in
     * place.
     */
    public static JSONObject createProviderInfo(boolean isMultipleAdObjects) {
        JSONObject providerObject = new JSONObject();
        try {
            if (isMultipleAdObjects) {
                providerObject.put("networkInstance", "true");
            }
            providerObject.put("provider", "Mediation");

        } catch (JSONException e) {

        }
        return providerObject;
    }

    /**
     * Generic string setter for any key in the shared file; getPrefString reads it back.
     */
    public static void setPrefString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString(key, value);
        commitEditor(editor);
    }

    /**
     * A null context returns "", not defaultValue.
     */
    public static String getPrefString(Context context, String key, String defaultValue) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    /**
     * A null context returns false, not defaultValue.
     */
    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putInt(key, value);
        commitEditor(editor);
    }

    /**
     * Adds one to the in-memory counter with no upper bound; getCounter applies the cap when
     * reading.
     */
    public static void incrementCounter(){
        counter++;
    }

    public static void resetCounter(){
        counter = 0;
    }

    /**
     * @return the counter, capped at 99
     */
    public static int getCounter(){
        // For example, after 150 increments this returns 99, while the field still holds 150.
        return counter > 99 ? 99 : counter;
    }

    /**
     * A null context returns 0, not defaultValue.
     */
    public static int getPrefInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setPrefLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putLong(key, value);
        commitEditor(editor);
    }

    /**
     * A null context returns 0, not defaultValue.
     */
    public static long getPrefLong(Context context, String key, long defaultValue) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * Stored and returned as a single string exactly as given, with no splitting or parsing here.
     */
    protected static String getShowCampaignIds(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("show_campaignIds", "");
    }

    protected static void setShowCampaignIds(Context context, String campaignIds) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("show_campaignIds", campaignIds);
        commitEditor(editor);
    }

    /**
     * Time kept per placement under "request_time_pid_" + placementId, and 0 when absent.
     */
    protected static long getRequestTime(Context context, String placementId) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getLong("request_time_pid_" + placementId, 0);
    }

    protected static void setRequestTime(Context context, String placementId, long requestTime) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putLong("request_time_pid_" + placementId, requestTime);
        commitEditor(editor);
    }

    public static String getWebviewUa(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("webviewUa", "");
    }

    protected static void setWebviewUa(Context context, String ua) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("webviewUa", ua);
        commitEditor(editor);
    }

    /**
     * Returns -1 when nothing is stored but 0 for a null context, so the two cases give different
     * values.
     */
    public static int getSupportIgeType(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getInt("supportIgeType", -1);
    }

    protected static void setSupportIgeType(Context context, int supportIgeType) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putInt("supportIgeType", supportIgeType);
        commitEditor(editor);
    }

    /**
     * One value per cid under "playicon_h5_" + cid. The endcard_ and coincard_ pairs below follow
     * the same per-cid pattern.
     */
    protected static void setPlayIconH5(Context context, String cid, String playIconH5) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("playicon_h5_" + cid, playIconH5);
        commitEditor(editor);
    }

    protected static String getPlayIconH5(Context context, String cid) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("playicon_h5_" + cid, "");
    }

    public static void setFinalJumpUrl(Context context, String finalJumpUrl) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("finalJumpUrl", finalJumpUrl);
        commitEditor(editor);
    }

    public static String getFinalJumpUrl(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("finalJumpUrl", "");
    }

    protected static void setEndcard(Context context, String cid, String endcard) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("endcard_" + cid, endcard);
        commitEditor(editor);
    }

    protected static String getEndcard(Context context, String cid) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("endcard_" + cid, "");
    }

    protected static void setCoincard(Context context, String cid, String value) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("coincard_" + cid, value);
        commitEditor(editor);
    }

    protected static String getCoincard(Context context, String cid) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("coincard_" + cid, "");
    }

    /**
     * False both when the flag has never been stored and when the context is null.
     */
    public static boolean isGdprEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getBoolean("gdpr", false);
    }

    protected static void setGdpr(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putBoolean("gdpr", enabled);
        commitEditor(editor);
    }

    /**
     * Passed through StringCodec.encode before storing. getCacheAList decodes on read, and a
     * missing entry is decoded from "".
     */
    public synchronized static void setCacheAList(Context context, String aList) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("cache_a_list", StringCodec.encode(aList));
        commitEditor(editor);
    }

    public static String getCacheAList(Context context) {
        if (context == null) {
            return "";
        }
        return StringCodec.decode(context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("cache_a_list", ""));
    }

    /**
     * Key combines cid and frequence: cid "c1" with frequence 2 gives "show_uuid_c1_2". The value
     * is encoded with StringCodec before it is stored.
     */
    public synchronized static void setShowUuid(Context context, int frequence, String cid, String showUuid) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("show_uuid_" + cid + "_" + frequence, StringCodec.encode(showUuid));
        commitEditor(editor);
    }

    public static String getShowUuid(Context context, int frequence, String cid) {
        if (context == null) {
            return "";
        }
        return StringCodec.decode(context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE)
                .getString("show_uuid_" + cid + "_" + frequence, ""));
    }

    /**
     * All five strings go into one editor and are saved together. getReturnPopInfo returns them at
     * indexes 0 to 4 in this same order.
     */
    public static void setReturnPopInfo(Context context, String earnInfo, String returnWarning, String btnText, String returnYes, String returnQuit) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("returnPop_earnInfo", earnInfo);
        editor.putString("returnPop_returnWarning", returnWarning);
        editor.putString("returnPop_btnText", btnText);
        editor.putString("returnPop_returnYes", returnYes);
        editor.putString("returnPop_returnQuit", returnQuit);
        commitEditor(editor);
    }

    /**
     * Three strings saved together. getNoadPopInfo returns them at indexes 0 to 2 in this order.
     */
    public static void setNoadPopInfo(Context context, String noadInfo, String noadWarning, String btnText) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("noadPop_noadInfo", noadInfo);
        editor.putString("noadPop_noadWarning", noadWarning);
        editor.putString("noadPop_btnText", btnText);

        commitEditor(editor);
    }

    public static void setPlTextColors(Context context, String textCol, String bacCol) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE).edit();
        editor.putString("pl_text_col", textCol);
        editor.putString("pl_text_bac_col", bacCol);

        commitEditor(editor);
    }

    /**
     * Index 0 is the text colour and index 1 the background colour. They default to "#FFFFFF" and
     * "#48DC65" when unset, and a null context gives two empty strings.
     */
    public static String[] getPlTextColors(Context context) {
        if (context == null) {
            return new String[]{"", ""};
        }
        String[] plTexts = new String[2];
        SharedPreferences preferences = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE);
        plTexts[0] = preferences.getString("pl_text_col", "#FFFFFF");
        plTexts[1] = preferences.getString("pl_text_bac_col", "#48DC65");

        return plTexts;
    }

    /**
     * Indexes 0 to 4 are earnInfo, returnWarning, btnText, returnYes and returnQuit. Each is ""
     * when unset.
     */
    public static String[] getReturnPopInfo(Context context) {
        if (context == null) {
            return new String[]{"", "", "", "", ""};
        }
        String[] returnPopInfo = new String[5];
        SharedPreferences preferences = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE);
        returnPopInfo[0] = preferences.getString("returnPop_earnInfo", "");
        returnPopInfo[1] = preferences.getString("returnPop_returnWarning", "");
        returnPopInfo[2] = preferences.getString("returnPop_btnText", "");
        returnPopInfo[3] = preferences.getString("returnPop_returnYes", "");
        returnPopInfo[4] = preferences.getString("returnPop_returnQuit", "");

        return returnPopInfo;
    }

    /**
     * Indexes 0 to 2 are noadInfo, noadWarning and btnText. Each is "" when unset, and a null
     * context gives three empty strings.
     */
    public static String[] getNoadPopInfo(Context context) {
        String[] noadPopInfo = new String[3];
        if (context == null) {
            return new String[]{"", "", ""};
        }
        SharedPreferences preferences = context.getSharedPreferences("Mediation_Shared_Preferences", MODE_PRIVATE);
        noadPopInfo[0] = preferences.getString("noadPop_noadInfo", "");
        noadPopInfo[1] = preferences.getString("noadPop_noadWarning", "");
        noadPopInfo[2] = preferences.getString("noadPop_btnText", "");

        return noadPopInfo;
    }

    /**
     * Uses the system display density, not an app context. The added 0.5 makes an int cast round
     * to the nearest value: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.0, which casts to 11.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * displayMetrics.density;
        return px + 0.5f;
    }

    /**
     * A thread with no Looper, or with a Looper other than the main one, counts as background.
     * Only the main thread returns false.
     */
    public static boolean isBackgroundThread() {
        if ((Looper.myLooper() == null)) {
            return true;
        } else if (!android.os.Looper.myLooper().equals(Looper.getMainLooper())) {
            return true;
        }
        return false;
    }

    /**
     * On a background thread, commit runs synchronously. On the main thread, apply updates the
     * in-memory SharedPreferences values at once and leaves the blocking disk write for later.
     */
    private static void commitEditor(final SharedPreferences.Editor editor) {
        // Decided on each call from the caller's thread, so a worker thread without a Looper also
        // writes synchronously.
        if (isBackgroundThread()) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
