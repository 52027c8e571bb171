/*
 * Runs as a scheduled job: unless the SDK reports an unsupported version, a new thread parses
 * cached offer data, stores it in the offer database and downloads the resulting offers. The
 * "triggerJob" preference gates this work and is cleared after each run.
 */
package com.fennora.sdk.sen;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.fennora.sdk.events.DataBaseStorage;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobCacheService extends JobService {
    private final String TAG = "JobCacheService";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Returning false tells the system the job is already done, so no thread starts.
        if (AdSdkController.getInstance().isVersionUnsupported())
            return false;
        new Thread() {
            @Override
            public void run() {
                // When this flag is true, the work is skipped for this run. The reset below lets
                // the next run do it.
                boolean processing = ImpressionDataBuilder.getPrefBoolean(JobCacheService.this, "triggerJob", false);
                if (!processing) {
                    ArrayList data = (ArrayList) AdSdkController.parseOffers(JobCacheService.this,
                            ImpressionDataBuilder.getCacheAList(JobCacheService.this), null);
                    if (data != null && (data.size() > 0)) {
                        DataBaseStorage.getInstance(JobCacheService.this).initOffers(data, null);
                        ConcurrentHashMap oData = new ConcurrentHashMap<>();
                        ArrayList preLoadOffers = (ArrayList) OfferManager.createOfferBeans(JobCacheService.this, data);
                        if (preLoadOffers != null) {
                            oData.put("INIT", preLoadOffers);
                            OfferManager.downloadAllOffers(JobCacheService.this, oData, null);
                        }
                    }
                }
                ImpressionDataBuilder.setPrefBoolean(JobCacheService.this, "triggerJob", false);
                // Passing false means this run is not retried.
                jobFinished(jobParameters, false);
            }
        }.start();
        // Returning true keeps the job active until the thread calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks for rescheduling when the job is stopped early. The worker thread is
        // not interrupted here.
        return true;
    }
}
