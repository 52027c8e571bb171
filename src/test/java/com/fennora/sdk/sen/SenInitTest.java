/*
 * Checks init against the server: a good config answer gives "success" and caches the config,
 * while a rejected answer or a stopped server gives "failed". The config request is read back from
 * the server to check that it carries the app key and the user id set before init.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennora.sdk.config.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;

public class SenInitTest extends SdkTestBase {

    @Test
    public void initFetchesConfigAndTellsTheApp() throws Exception {
        // Set before init so that it goes into the config request.
        SEN.setUserId("user-7");
        assertEquals("success", init());
        assertTrue(AdSdkController.getInstance().isConfigReady());
        assertTrue(AdSdkController.getInstance().hasCachedConfig(app));
        JSONObject request = new JSONObject(server.requestsTo("/config").get(0).body);
        assertEquals("key1", request.getString("appkey"));
        assertEquals("user-7", request.getString("userid"));
    }

    @Test
    public void badConfigFailsInit() throws Exception {
        server.configAnswer = "{\"code\":0,\"msg\":\"unknown app\"}";
        assertEquals("failed", init());
        // A config that can't be parsed prints as "null".
        assertEquals("null", new SdkConfig(app, "key1", "", "{unreadable").toString());
    }

    @Test
    public void unreachableServerFailsInit() throws Exception {
        server.stop();
        assertEquals("failed", init());
    }
}
