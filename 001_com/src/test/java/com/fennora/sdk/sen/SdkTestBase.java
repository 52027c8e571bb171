package com.fennora.sdk.sen;

import android.app.Application;

import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.listener.ConfigInitializerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.StubAdServer;
import stubs.WifiNetwork;

/**
 * Starts the stand-in ad server for each test and points the SDK's config setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubAdServer server;
    protected Application app;
    protected final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void startServer() throws Exception {
        server = new StubAdServer().start();
        System.setProperty(ServerConfig.CONFIG_URL_PROPERTY, server.configUrl());
        app = RuntimeEnvironment.getApplication();
        WifiNetwork.connect(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Inits the SDK as an app does and returns the init callback it heard. */
    protected String init() throws InterruptedException {
        SEN.setConfigInitializerListener(new ConfigInitializerListener() {
            public void onInitSuccess(boolean webViewImpressionEnabled) {
                events.add("success");
            }

            public void onInitFailed(String message) {
                events.add("failed");
            }

            public void onStillInProgressAfter15Secs() {
                events.add("slow");
            }
        });
        SEN.init(app, "key1");
        return next();
    }

    protected String next() throws InterruptedException {
        return events.poll(20, TimeUnit.SECONDS);
    }
}
