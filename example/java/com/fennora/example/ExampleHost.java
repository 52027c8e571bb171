package com.fennora.example;

import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.sen.SEN;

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
            if (line != null) {
                ExampleHostActivity.callbacks.poll(30, TimeUnit.SECONDS);
            }
            // The rewarded ad is announced once its offer is in; it shows once its video is cached.
            for (int i = 0; i < 100 && !SEN.isRewardedAdAvailable(ExampleHostActivity.REWARDED_PLACEMENT); i++) {
                Thread.sleep(100);
            }
            System.out.println("[host] rewarded ad ready to show: "
                    + SEN.isRewardedAdAvailable(ExampleHostActivity.REWARDED_PLACEMENT));
            System.out.println("[host] report posts the stand-in received: " + server.requestsTo("/data").size());
        } finally {
            server.stop();
        }
    }
}
