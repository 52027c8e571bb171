/*
 * Gives IGE video downloads a queue and worker threads separate from the other download queues.
 */
package com.fennora.sdk.download.queue;

/**
 * The download queue for IGE lead videos and recover videos.
 */
public class IgeVideoDownloader extends DownloadManager {
    private static final IgeVideoDownloader instance = new IgeVideoDownloader();

    public static IgeVideoDownloader getInstance() {
        return instance;
    }
}
