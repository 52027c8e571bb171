/*
 * Pings each configured host and keeps the results in static state shared by the whole process.
 * pingAllHosts reads count, timeout and host list from the SDK settings and starts one ping per
 * host, telling each how many hosts there are. Each result is stored as a dollar-joined string in
 * pingResults and, when a callback is given, as JSON in jsonResults, both keyed by host. Once
 * jsonResults holds as many hosts as were started, the callback gets the whole map and pingDone
 * and lastIp are set.
 */
package com.fennora.sdk.utils;

import android.content.Context;

import com.fennora.sdk.ping.PingClient;
import com.fennora.sdk.ping.PingConfig;
import com.fennora.sdk.sen.AdSdkController;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public static String pingKey = "pst";
    public static String lastIp = "";
    public static InetAddress address = null;
    public static long lastPingTime = 0;
    public static boolean pingDone = false;
    //第一层key为ping的url，中间的为统计数据
    public static  HashMap<String, String> pingResults = new HashMap<String, String>();

    /**
     * Kept between rounds and emptied only by whoever clears the map handed to the callback, so
     * until then earlier entries count toward the next round.
     */
    private static HashMap<String, JSONObject> jsonResults = new HashMap<String, JSONObject>();

    public static void  startPing(final Context context, final int hostCount, final String host, int pingCount, int ping_timeout, final PingCallback callback) {
        SenLogger.d("PingUtils", "hostCount= "+ hostCount +" host== "+ host + " pingCount: " + pingCount);
        PingClient.ping(host, pingCount, ping_timeout, new PingConfig(), new PingClient.PingListener() {

            @Override
            public void onPingResult(final PingClient.PingResult pingResult) {
                lastPingTime = System.currentTimeMillis();
                // Loss as a fraction, e.g. 10 sent and 8 received give 0.2, formatted as 0.20.
                float d =((float)(pingResult.count-pingResult.received))/(float)pingResult.count;  //丢包率
                DecimalFormat   df   =new   DecimalFormat("0.00");//设置保留位数
                String percent = df.format(d);
                StringBuffer sb = new StringBuffer();
                // Fields in order: url, count, max, min and average delay cut to int, then loss.
                sb.append(pingResult.url).append("$").append(pingResult.count).append("$").append((int)pingResult.maxDelay).
                        append("$").append((int)pingResult.minDelay).append("$").append((int)pingResult.avgDelay).append("$").
                        append(percent);
                String resultstr = sb.toString();
                pingResults.put(host, resultstr);
                if (callback != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("pingUrl", pingResult.url);
                        json.put("pingCount", pingResult.count);
                        json.put("pingMaxDelay", (int)pingResult.maxDelay);
                        json.put("pingMixDelay", (int)pingResult.minDelay);
                        json.put("pingAverageDelay", (int)pingResult.avgDelay);
                        json.put("pingPacketsLostPercent", percent);
                        json.put("netType", com.fennora.sdk.sen.ImpressionDataBuilder.getNetworkType(context));
                    } catch (JSONException e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                    jsonResults.put(host, json);
                    SenLogger.d("PingUtils", " pingTimeStemp == " + lastPingTime + "  pingResult.size()== " + jsonResults.size() + " hostCount: " + hostCount);
                    // Fires on every result once the count is reached, not only the first.
                    if (jsonResults.size() >= hostCount) {
                        SenLogger.d("PingUtils", "onSuccess pingResult.size()== " + jsonResults.size() + " hostCount: " + hostCount + " ip = " + pingResult.ip);
                        // The IP of whichever ping completed the set, not one per host.
                        lastIp = pingResult.ip; //上次ping的ip
                        pingDone = true;
                        callback.onResults(jsonResults);
                    }else {
                        // Reset by any result that leaves the set incomplete.
                        pingDone = false;
                    }
                }
            }
        });
    }

    public static String getIp() {
        return lastIp;
    }

    public static long getLastPingTime() {
        return lastPingTime;
    }

    public static boolean isPingDone() {
        return pingDone;
    }

    /**
     * Does nothing without settings or a host list; with an empty list no ping starts and the
     * callback never runs.
     */
    public static void pingAllHosts(Context context, PingCallback callback) {
        if (AdSdkController.getInstance().getSdkConfig()  == null
                || AdSdkController.getInstance().getSdkConfig().getSettings() == null
                || AdSdkController.getInstance().getSdkConfig().getSettings().getPingHosts() == null) {
            return;
        }
        int pingCount = AdSdkController.getInstance().getSdkConfig().getSettings().getPingCount();
        int ping_timeout = AdSdkController.getInstance().getSdkConfig().getSettings().getPingTimeout();
        ArrayList<String> pingHosts = AdSdkController.getInstance().getSdkConfig().getSettings().getPingHosts();
        SenLogger.d("PingUtil", "pingCount== " + pingCount + " ping_timeout: " + ping_timeout);
        for (int i = 0; i < pingHosts.size(); i++) {
            startPing(context, pingHosts.size(), pingHosts.get(i), pingCount, ping_timeout, callback);
        }
    }

    public interface PingCallback {
        void onResults(HashMap<String, JSONObject> results);
    }
}
