/*
 * Keeps lead and loading assets on a queue whose worker threads are separate from the other
 * queues.
 */
package com.fennora.sdk.download.queue;

/**
 * The download queue for play-icon videos, loading videos, lead content and ad-wall files.
 */
public class LeadDownloader extends DownloadManager {
    private static final LeadDownloader instance = new LeadDownloader();

    public static LeadDownloader getInstance() {
        return instance;
    }
}
