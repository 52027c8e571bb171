/*
 * Receives one download's progress and its single ending, success or failure with an error code.
 */
package com.fennora.sdk.download.queue;

/**
 * Hears how one download ends. failureCode 1008 means the download was cancelled.
 */
public interface DownloadCallback {
    void onSuccess(DownloadRequest request);

    void onFailure(DownloadRequest request, int failureCode, String errorMessage);

    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}
