/*
 * Periodically pings the configured hosts through DeviceInfo and hands the results to the page in
 * the preloaded WebView. start schedules a repeating task that calls pingAllHosts. When every host
 * has answered, sendPingData turns the results into a JSON array and calls senSDK.postPingData in
 * the page on the main thread.
 */
package com.fennora.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.view.WebViewPool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingReporter {

    private Context context;
    private long intervalMillis;
    /**
     * Static, so all reporters share one timer and each start adds another repeating task to it.
     */
    private static Timer timer;

    public PingReporter(Context context){
        this.context = context;
        if (AdSdkController.getInstance().getSdkConfig() != null &&
                AdSdkController.getInstance().getSdkConfig().getSettings() != null) {
            // Seconds to milliseconds; without settings or with a non-positive value no timer is
            // made here and start returns at once.
            intervalMillis = AdSdkController.getInstance().getSdkConfig().getSettings().getPingIntervalSeconds() * 1000;
        }
        if (intervalMillis <= 0) return;
        if (timer == null) {
            timer = new Timer();
        }
    }

    public void start() {
        if (timer == null || intervalMillis <= 0) {
            return;
        }
        timer.schedule(new PingReportTask(), 0, intervalMillis);
    }



    class PingReportTask extends TimerTask {
        @Override
        public void run() {
            DeviceInfo.pingAllHosts(context, new DeviceInfo.PingCallback() {
                @Override
                public void onResults(HashMap<String, JSONObject> results) {
                    sendPingData(results);
                }
            });
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private void sendPingData(HashMap<String, JSONObject> pingResult){
        WebView webView = WebViewPool.getPreloadedWebView();
        SenLogger.d("PingUtil", "onSuccess== webView " + webView);
        if (webView != null){
            JSONArray jsonArray = new JSONArray();
            try {
                int i = 0;
                // Values only, in HashMap order; the host keys are dropped.
                for (Map.Entry<String, JSONObject> entry : pingResult.entrySet()) {
                    JSONObject value = entry.getValue();
                    jsonArray.put(i, value);
                    i++;
                }
                String json = jsonArray.toString();
                String finalCommand = "javascript:senSDK.postPingData ('" + json + "')";
                // This is DeviceInfo's own result map, so clearing it makes the next round wait
                // for all hosts again; with no WebView it is not cleared.
                pingResult.clear();
                // WebView calls must run on the main thread, hence the post to the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(finalCommand);
                    }
                });
            } catch (Exception e) {
                if (e != null) e.printStackTrace();
            }
        }
    }

}
