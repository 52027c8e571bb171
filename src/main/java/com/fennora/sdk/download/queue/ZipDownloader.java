/*
 * Runs cover and endcard downloads on their own queue, apart from the other queues' worker
 * threads.
 */
package com.fennora.sdk.download.queue;

/**
 * The download queue for covers, endcards, play-icon pages and lead content.
 */
public class ZipDownloader extends DownloadManager {
    private static final ZipDownloader instance = new ZipDownloader();

    public static ZipDownloader getInstance() {
        return instance;
    }
}
