/*
 * Forwards enqueue, status lookups, cancel and pause to one DownloadRequestQueue per instance. The
 * queue's dispatchers start in the constructor, so every instance begins running as soon as it is
 * created.
 */
package com.fennora.sdk.download.queue;

import java.util.ArrayList;

/**
 * A download queue with its own worker threads. DownloadManager carries the ad resources (zips
 * and videos); ZipDownloader, LeadDownloader and IgeVideoDownloader are the same kind of queue
 * for the other assets, each with its own threads.
 */
public class DownloadManager {
    /**
     * Built when the class loads, so the first getInstance call starts this queue's threads.
     */
    private static final DownloadManager instance = new DownloadManager();
    private final DownloadRequestQueue queue = new DownloadRequestQueue();

    /**
     * Protected so each subclass instance gets its own queue field and dispatchers through this
     * constructor.
     */
    protected DownloadManager() {
        queue.startDispatchers();
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public int enqueue(DownloadRequest request) {
        return queue.enqueue(request);
    }

    /**
     * The state of the queued request for this URL, or DownloadRequest.STATUS_NOT_FOUND (64).
     */
    public int getStatus(String url) {
        return queue.getRequestState(url);
    }

    public ArrayList<String> getActiveUrls() {
        return queue.getRequestList();
    }

    public void cancel(String url) {
        queue.cancelMatching(url);
    }

    public void cancelAll() {
        queue.cancelAll();
    }

    /**
     * Requests can't resume, so pausing drops them; they are queued again by the next download
     * pass.
     */
    public void pauseAll() {
        queue.stopAll();
    }
}
