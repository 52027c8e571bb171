package com.fennora.example;

import android.app.Activity;
import android.os.Bundle;

import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.sen.SEN;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays an app's part: sets the SDK's listeners, calls SEN.init and prints each callback it gets.
 */
public class ExampleHostActivity extends Activity {
    public static final String APP_KEY = "example-app-key";
    /** Every callback this app got, in arrival order. */
    public static final BlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();

    static void print(String line) {
        System.out.println("[app] " + line);
        callbacks.add(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SEN.setLogListener(new LogListener() {
            @Override
            public void onLog(int level, String tag, String message) {
                System.out.println("[sdk log] " + tag + ": " + message);
            }
        });
        SEN.setConfigInitializerListener(new ConfigInitializerListener() {
            @Override
            public void onInitSuccess(boolean webViewImpressionEnabled) {
                print("onInitSuccess(" + webViewImpressionEnabled + ")");
            }

            @Override
            public void onInitFailed(String message) {
                print("onInitFailed(" + message + ")");
            }

            @Override
            public void onStillInProgressAfter15Secs() {
                print("onStillInProgressAfter15Secs()");
            }
        });
        SEN.init(getApplication(), APP_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SEN.onResume();
    }

    @Override
    protected void onPause() {
        SEN.onPause();
        super.onPause();
    }
}
