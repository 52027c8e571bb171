/*
 * Checks two background paths of the SDK against the test server. In the first, a crash thrown on
 * a worker thread, after an SDK screen has been set up, must reach /crash as an
 * ArithmeticException with crash_type=1. Its saved file must then disappear from at_crash in the
 * external cache. In the second, the test waits for the init video download, confirms the
 * scheduled job and started service, clears the stored state and runs JobCacheService by hand. The
 * job must then restore the offers and download the video once more.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.fennora.sdk.download.queue.DownloadManager;
import com.fennora.sdk.download.queue.IgeVideoDownloader;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.utils.crash.CrashGuard;
import com.fennora.websdk.activity.AdProtoPortActivity;
import com.fennora.websdk.storage.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CrashAndCacheJobTest extends SdkTestBase {

    @Test
    public void crashInAnSdkScreenIsUploadedAndItsFileRemoved() throws Exception {
        // Marks external storage as mounted so the external cache directory that holds the crash
        // files is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("success", init());
        // An SDK screen is set up first, and the guard is expected to be installed by then.
        Robolectric.buildActivity(AdProtoPortActivity.class,
                new Intent().putExtra("url", server.baseUrl() + "/res/policy.html")).setup();
        assertTrue(CrashGuard.isInstalled());
        // The exception is thrown on its own thread and joined, so the test thread keeps running.
        // The upload happens asynchronously, so it is polled for afterwards.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                SEN.tryException();
            }
        });
        worker.start();
        worker.join();
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return server.requestsTo("/crash").size() > 0;
            }
        }));
        String upload = server.requestsTo("/crash").get(0).body;
        assertTrue(upload.contains("java.lang.ArithmeticException"));
        assertTrue(upload.contains("crash_type=1"));
        final File crashDir = new File(app.getExternalCacheDir(), "at_crash");
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return crashDir.list().length == 0;
            }
        }));
    }

    @Test
    public void scheduledCacheJobStoresTheOffersAndQueuesTheirDownloads() throws Exception {
        assertEquals("success", init());
        final File video = new File(StorageUtils.getStoragePath(app, "localVideo"), "cr-c-init1_c-init1_1/video.mp4");
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only when the file exists and both download queues report no
                // active URLs, so nothing is still writing the video.
                return video.isFile() && DownloadManager.getInstance().getActiveUrls().isEmpty()
                        && IgeVideoDownloader.getInstance().getActiveUrls().isEmpty();
            }
        }));
        // Init is expected to have scheduled JobCacheService as the first pending job and to have
        // started MyService.
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(JobCacheService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Replacing the stored offers with an unrelated c-other, deleting the video and clearing
        // the recorded requests means every later effect comes from the job alone.
        Offer other = new Offer();
        other.setCampaignid("c-other");
        ArrayList<Offer> others = new ArrayList<Offer>();
        others.add(other);
        DataBaseStorage.getInstance(app).refreshAvailableOffers(others, null);
        video.delete();
        server.requests.clear();

        // onStartJob is called directly, with null parameters, on a Robolectric-built service
        // rather than through the scheduler.
        Robolectric.buildService(JobCacheService.class).create().get().onStartJob(null);
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return video.isFile();
            }
        }));
        // Exactly one request for the video means the job downloaded it once. The stored offers
        // must include c-init1 again.
        assertEquals(1, server.requestsTo("/res/video.mp4").size());
        List<String> stored = new ArrayList<String>();
        for (Offer offer : DataBaseStorage.getInstance(app).getAllOffers(1)) {
            stored.add(offer.getCampaignid());
        }
        assertTrue(stored.contains("c-init1"));
    }
}
