/*
 * Resolves the SDK's server addresses: the config address comes from a system property or a fixed
 * default at each call, and the crash upload address is built from the config already loaded.
 */
package com.fennora.sdk.config;

import android.net.Uri;
import android.text.TextUtils;

import com.fennora.sdk.sen.AdSdkController;

/**
 * Addresses of the SDK's servers. The config address is the system property "sen.config.url"
 * when set (a test or a debug build points it at its own server), else the SDK's default; every
 * other address comes from the config the server answers.
 */
public class ServerConfig {
    public static final String CONFIG_URL_PROPERTY = "sen.config.url";
    private static final String DEFAULT_CONFIG_URL = "http://config.sdk-host.example/sdk/config";

    public static String getConfigUrl() {
        // Read on every call, so a newly set property applies to the next fetch.
        return System.getProperty(CONFIG_URL_PROPERTY, DEFAULT_CONFIG_URL);
    }

    /**
     * The crash upload address (config "c_url") for this app, or null before a config is ready.
     */
    public static String getUploadUrl(String packageName) {
        AdSdkController controller = AdSdkController.getInstance();
        // The settings are read only after isConfigReady passed.
        if (!controller.isConfigReady() || TextUtils.isEmpty(controller.getSdkConfig().getSettings().getCrashUrl())) {
            return null;
        }
        return Uri.parse(controller.getSdkConfig().getSettings().getCrashUrl()).buildUpon()
                .appendQueryParameter("pkg", packageName).build().toString();
    }
}
