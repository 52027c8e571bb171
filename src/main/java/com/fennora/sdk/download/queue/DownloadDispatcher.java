/*
 * Runs a worker thread that pulls requests from the shared priority queue and downloads each in
 * turn. For every request it opens an HTTP GET with the request's headers, streams the body into
 * the target file, and reports through the queue's CallbackDelivery. Each request ends by setting
 * its state, calling finish to leave the queue, and only then delivering success or an error code.
 * quit stops the loop by flag and interrupt together.
 */
package com.fennora.sdk.download.queue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A worker of a download queue: takes requests in priority order, GETs each source into its
 * destination file and reports progress, success or failure through the queue's delivery.
 */
class DownloadDispatcher extends Thread {
    private static final int BUFFER_SIZE = 8192;

    private final PriorityBlockingQueue<DownloadRequest> queue;
    private final DownloadRequestQueue.CallbackDelivery delivery;
    /**
     * Volatile so the flag set by quit on another thread is seen by the loop.
     */
    private volatile boolean quit = false;

    DownloadDispatcher(PriorityBlockingQueue<DownloadRequest> queue, DownloadRequestQueue.CallbackDelivery delivery) {
        this.queue = queue;
        this.delivery = delivery;
        // Daemon, so an idle worker blocked in take never keeps the process from exiting.
        setDaemon(true);
    }

    void quit() {
        quit = true;
        // The interrupt wakes a worker blocked in take; the loop then sees quit and ends.
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            DownloadRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the worker waits again.
                continue;
            }
            download(request);
        }
    }

    private void download(DownloadRequest request) {
        // A request cancelled while queued fails with 1008 without any connection.
        if (request.isCancelled()) {
            fail(request, DownloadRequest.ERROR_CANCELLED, "Download cancelled");
            return;
        }
        request.setDownloadState(DownloadRequest.STATUS_RUNNING);
        File target = new File(request.getTargetPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Redirects are followed, so the 200 check below applies to the final answer.
            connection.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> header : request.getHeaders().headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            // Any status but 200, including 206 or 304, fails with 1002 and nothing is written.
            if (code != HttpURLConnection.HTTP_OK) {
                fail(request, DownloadRequest.ERROR_HTTP_CODE, "HTTP " + code);
                return;
            }
            File parent = target.getParentFile();
            // The target's directory is created on demand; if that fails the request fails with
            // 1003.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                fail(request, DownloadRequest.ERROR_FILE, "Cannot create " + parent);
                return;
            }
            // getContentLength gives -1 when the server sends no length; progress then stays 0.
            long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is checked after every read of up to 8192 bytes; the loop
                    // breaks and the partial file is deleted below.
                    if (request.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Percent of the known length, e.g. 409600 of 1024000 bytes gives 40; done *
                    // 100 is computed in long, so large files don't overflow.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Delivering only when the whole percent changes caps progress calls at 101
                    // per download.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        delivery.deliverProgress(request, done, total, progress);
                    }
                }
            } finally {
                // Both streams close even when a read or write throws; the IOException still
                // reaches the catch below.
                out.close();
                in.close();
            }
            if (request.isCancelled()) {
                target.delete();
                fail(request, DownloadRequest.ERROR_CANCELLED, "Download cancelled");
                return;
            }
            // Success order: state first, then finish removes the request from its queue, then the
            // callback; fail keeps the same order.
            request.setDownloadState(DownloadRequest.STATUS_SUCCESSFUL);
            request.finish();
            delivery.deliverFinished(request);
        } catch (IOException e) {
            // Network and file errors end with 1001 and the exception's text.
            fail(request, DownloadRequest.ERROR_UNKNOWN, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(DownloadRequest request, int code, String message) {
        request.setDownloadState(DownloadRequest.STATUS_FAILED);
        request.finish();
        delivery.deliverError(request, code, message);
    }
}
