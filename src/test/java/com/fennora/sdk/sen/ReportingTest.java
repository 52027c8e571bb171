/*
 * Follows reports from SDK calls to the server's /data endpoint: each test makes a call, then
 * polls reported() until a report with the expected key and value arrives. Reports that fail to
 * send stay queued in the database and go out with a later send. The heartbeat log is checked to
 * stop while the app is paused and to start again on resume.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.model.OfferInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

public class ReportingTest extends SdkTestBase {

    @Test
    public void availabilityCheckAndShowFailureReachTheDataServer() throws Exception {
        assertEquals("success", init());
        SEN.prepareRewardedAd("rv1");
        assertEquals("rewarded rv1 true", next());
        // The return value is ignored; the call is made for the report it sends.
        SEN.isRewardedAdAvailable("rv1");
        SEN.showRewardedAd("rv_empty");
        assertEquals("show failed rv_empty 509", next());
        assertTrue(eventually(reported("event", "event_name", "isavailable")));
        assertTrue(eventually(reported("event", "reason", 509)));
        assertTrue(eventually(reported("log", "event_id", 17)));
    }

    @Test
    public void reportStaysQueuedWhileTheServerIsDownAndIsSentOnceItIsBack() throws Exception {
        server.reportsDown = true;
        assertEquals("success", init());
        SEN.showRewardedAd("rv_empty");
        assertEquals("show failed rv_empty 509", next());
        // reported() reads the requests the server recorded, so this holds once the send is
        // attempted, while the report is still queued below.
        assertTrue(eventually(reported("event", "reason", 509)));
        Thread.sleep(300);
        assertFalse(DataBaseStorage.getInstance(app).loadEventAnylizes().isEmpty());
        server.reportsDown = false;
        // After clearing, only what is sent once the server is back is counted: the queued report
        // resent, plus rv2's new failure.
        server.requests.clear();
        SEN.showRewardedAd("rv2");
        assertTrue(eventually(reported("event", "reason", 509)));
        // Both show failures arrive, the one queued while the server was down among them.
        int failures = 0;
        for (JSONObject report : reports("event")) {
            failures += report.optInt("reason") == 509 ? 1 : 0;
        }
        assertEquals(2, failures);
        // The queue empties once the resend succeeds.
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return DataBaseStorage.getInstance(app).loadEventAnylizes().isEmpty();
            }
        }));
    }

    @Test
    public void errorReportCarriesCampaignAndOfferUnderTheirOwnKeys() throws Exception {
        assertEquals("success", init());
        OfferInfo offerInfo = new OfferInfo();
        offerInfo.setPlacementId("rv1");
        offerInfo.setCampaignId("c-rv1");
        offerInfo.setOfferId("of-c-rv1");
        AdSdkController.getInstance().reportError("rv1", new ErrorData(offerInfo), true, 0, 2);
        assertTrue(eventually(reported("error", "campaignid", "c-rv1")));
        assertEquals("of-c-rv1", reports("error").get(0).getString("offerid"));
        assertEquals("rv1", reports("error").get(0).getString("placement_id"));
    }

    @Test
    public void heartbeatReportsOnlyWhileTheAppIsInTheForeground() throws Exception {
        assertEquals("success", init());
        assertTrue(eventually(reported("log", "event_id", 7)));
        SEN.onPause();
        // Lets any report already under way land before the requests are cleared, so a log sent
        // before the pause isn't counted.
        Thread.sleep(500);
        server.requests.clear();
        Thread.sleep(2500);
        // Checked once, not polled: during the 2.5 s in the background, no log report with
        // event_id 7 may arrive.
        assertFalse(reported("log", "event_id", 7).call());
        SEN.onResume();
        assertTrue(eventually(reported("log", "event_id", 7)));
    }
}
