/*
 * Builds the JSON object of device and app fields that goes with the SDK's requests.
 * buildCommonJson reads the SDK state from AdSdkController and the device from Build and Locale.
 * When the controller holds a context, it adds the screen, ids, network and versions. A new object
 * is made on every call, and getValue rebuilds it to read one key; the only state kept between
 * calls is the last signal strength set.
 */
package com.fennora.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.fennora.sdk.environment.DeviceInfo;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.sen.SEN;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The common device and app fields sent with every SDK request and report. Each call builds them
 * anew from the SDK's application context, so callers may add to the object they get.
 */
public class CommonParams {
    private static final CommonParams instance = new CommonParams();
    /**
     * Null until setSignalStrength is first called; volatile since it may be set and read on
     * different threads.
     */
    private volatile Integer signalStrength;

    public static CommonParams getInstance() {
        return instance;
    }

    public JSONObject buildCommonJson() {
        JSONObject json = new JSONObject();
        AdSdkController controller = AdSdkController.getInstance();
        Context context = AdSdkController.getStaticContext();
        try {
            json.put("sdk_version", SEN.SDK_VERSION);
            json.put("appkey", controller.getAppId());
            json.put("userid", controller.getUserId());
            // Consent is sent as 1 or 0, not as a boolean.
            json.put("gdpr", controller.isGdprConsent() ? 1 : 0);
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("lang", Locale.getDefault().getLanguage());
            // putOpt skips a null value, so "ss" is absent until a signal strength was set.
            json.putOpt("ss", signalStrength);
            // Without a context only the fields above are sent.
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                json.put("w", metrics.widthPixels);
                json.put("h", metrics.heightPixels);
                json.put("pkg", context.getPackageName());
                json.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                json.put("gaid", DeviceInfo.getUuid(context));
                json.put("net", ImpressionDataBuilder.getNetworkType(context));
                // Throws NameNotFoundException if the package isn't found; the catch below then
                // leaves out app_version and webview_version but keeps every field already put.
                json.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                json.put("webview_version", getWebViewVersion());
            }
        } catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
            // Either failure stops filling at the failing field; the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }

    /** The latest signal strength in dBm, reported as "ss". */
    public void setSignalStrength(int dbm) {
        signalStrength = dbm;
    }

    /**
     * One common field as text, "" when it is missing.
     */
    public String getValue(String key) {
        // optString turns numbers into text, so getValue("gdpr") gives "1" or "0"; each call
        // builds the whole object again.
        return buildCommonJson().optString(key, "");
    }

    private static String getWebViewVersion() {
        // WebView.getCurrentWebViewPackage exists from API 26, so older devices report an empty
        // version.
        if (Build.VERSION.SDK_INT < 26) {
            return "";
        }
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        return webView == null ? "" : webView.versionName;
    }
}
