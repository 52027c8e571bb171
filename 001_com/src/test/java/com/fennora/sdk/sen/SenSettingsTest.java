package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.RewardedAdListener;

import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SenSettingsTest extends SdkTestBase {

    @Test
    public void settingsAreKeptAndLogsReachTheApp() throws Exception {
        final List<String> logs = new CopyOnWriteArrayList<String>();
        SEN.setLogListener(new LogListener() {
            public void onLog(int level, String tag, String message) {
                logs.add(tag + ": " + message);
            }
        });
        assertEquals("success", init());
        assertTrue(logs.contains("AdSdkController: config ready"));

        SEN.setGDPR(true);
        assertTrue(SEN.isGDPROpen());
        assertTrue(ImpressionDataBuilder.isGdprEnabled(app));
        SEN.shouldTrackNetworkState(app, false);
        assertFalse(SEN.isGDPROpen());

        SEN.onPause();
        assertTrue(AdSdkController.getInstance().inBackground);
        SEN.onResume();
        assertFalse(AdSdkController.getInstance().inBackground);

        SEN.setLogListener(null);
        try {
            SEN.tryException();
            fail();
        } catch (ArithmeticException expected) {
        }
    }

    @Test
    public void aListenerThatThrowsLeavesTheLaterCallbacksComing() throws Exception {
        assertEquals("success", init());
        SEN.setRewardedAdListener((RewardedAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardedAdListener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        events.add("threw in " + method.getName());
                        throw new IllegalStateException("the app's listener failed");
                    }
                }));
        SEN.prepareRewardedAd("rv1");
        assertEquals("threw in onRewardedAdAvailabilityChanged", next());
        SEN.prepareWallAds("aw1");
        assertEquals("wall aw1 true", next());
    }
}
