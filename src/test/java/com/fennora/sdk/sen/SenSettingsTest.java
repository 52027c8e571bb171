/*
 * Checks that SEN's setters reach the SDK's state: the log listener receives SDK logs, the GDPR
 * flag is kept and read by ImpressionDataBuilder, and onPause and onResume flip the controller's
 * inBackground flag.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fennora.sdk.listener.LogListener;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SenSettingsTest extends SdkTestBase {

    @Test
    public void settingsAreKeptAndLogsReachTheApp() throws Exception {
        // A thread-safe list, since log lines may be added from other threads while the test reads
        // it.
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
        // After shouldTrackNetworkState(app, false), isGDPROpen reads false.
        assertFalse(SEN.isGDPROpen());

        SEN.onPause();
        assertTrue(AdSdkController.getInstance().inBackground);
        SEN.onResume();
        assertFalse(AdSdkController.getInstance().inBackground);

        SEN.setLogListener(null);
        try {
            // tryException still throws ArithmeticException with the log listener removed.
            SEN.tryException();
            fail();
        } catch (ArithmeticException expected) {
        }
    }
}
