package com.fennora.example;

import com.fennora.sdk.config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubs.StubAdServer;
import stubs.WifiNetwork;

/**
 * Starts the example host under Robolectric, the Android host here: the stand-in ad server is
 * started, the SDK's config setting points at it, and ExampleHostActivity runs as the app.
 * Run it with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer().start();
        System.setProperty(ServerConfig.CONFIG_URL_PROPERTY, server.configUrl());
        System.out.println("[host] stand-in ad server at " + server.baseUrl());
        WifiNetwork.connect(RuntimeEnvironment.getApplication());
        try {
            Robolectric.buildActivity(ExampleHostActivity.class).setup();
            String line = ExampleHostActivity.callbacks.poll(30, TimeUnit.SECONDS);
            System.out.println("[host] init ended with " + line);
        } finally {
            server.stop();
        }
    }
}
