/*
 * Holds one download's settings, set through chained setters, and the state the queue and its
 * dispatcher share with it. The queue gives it an id and a reference to itself, prepare resets it,
 * and the dispatcher reads the uri, headers and target path and writes its state. finish takes it
 * out of the queue. Cancelling only raises a flag that the dispatcher checks.
 */
package com.fennora.sdk.download.queue;

import android.net.Uri;

/**
 * One file download: from a source URL to a destination path, with a priority and a callback.
 * Requests run higher priority first, then in the order they were queued.
 */
public class DownloadRequest implements Comparable<DownloadRequest> {
    /**
     * compareTo uses the ordinal, so this declaration order sets which runs first: HIGH before
     * NORMAL before LOW.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_STARTED = 1 << 1;
    public static final int STATUS_RUNNING = 1 << 3;
    public static final int STATUS_SUCCESSFUL = 1 << 4;
    public static final int STATUS_FAILED = 1 << 5;
    /** The queue answers this for a URL it doesn't hold. */
    public static final int STATUS_NOT_FOUND = 1 << 6;

    /**
     * Failure codes DownloadDispatcher passes to onFailure: 1001 I/O error, 1002 non-200 status,
     * 1003 directory not created, 1008 cancelled.
     */
    public static final int ERROR_UNKNOWN = 1001;
    public static final int ERROR_HTTP_CODE = 1002;
    public static final int ERROR_FILE = 1003;
    public static final int ERROR_CANCELLED = 1008;

    private final Uri uri;
    private Uri destination;
    private Object tag;
    private RequestHeaders headers = new RequestHeaders();
    private Priority priority = Priority.NORMAL;
    private DownloadCallback listener;
    private DownloadRequestQueue requestQueue;
    private int downloadId;
    /**
     * Written by the dispatcher thread and read from others, hence volatile; the same holds for
     * cancelled, which is set from outside and read between chunks.
     */
    private volatile int downloadState;
    private volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setHeaders(RequestHeaders headers) {
        this.headers = headers;
        return this;
    }

    public DownloadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DownloadRequest setDestination(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setListener(DownloadCallback listener) {
        this.listener = listener;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Uri getDestination() {
        return destination;
    }

    public Uri getSourceUri() {
        return uri;
    }

    Uri getUri() {
        return uri;
    }

    RequestHeaders getHeaders() {
        return headers;
    }

    Priority getPriority() {
        return priority;
    }

    DownloadCallback getStatusListener() {
        return listener;
    }

    /**
     * The dispatcher opens this text directly as a file path, so the destination must be a plain
     * path Uri, e.g. Uri.parse("/data/x/cover.png"); null when none was set.
     */
    String getTargetPath() {
        return destination == null ? null : destination.toString();
    }

    /**
     * Clears a previous cancel and marks the request pending, so a cancelled request object can be
     * queued again.
     */
    void prepare() {
        cancelled = false;
        downloadState = STATUS_PENDING;
    }

    void setRequestQueue(DownloadRequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    int getDownloadId() {
        return downloadId;
    }

    int getDownloadState() {
        return downloadState;
    }

    void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    boolean isResumable() {
        return false;
    }

    /**
     * Only raises the flag: a queued request fails with 1008 when taken, and a running one stops
     * at its next chunk.
     */
    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    /** The request leaves its queue once it ended, so the queue no longer knows its URL. */
    void finish() {
        // Does nothing for a request that was never given a queue.
        if (requestQueue != null) {
            requestQueue.removeRequest(this);
        }
    }

    @Override
    public int compareTo(DownloadRequest other) {
        if (priority != other.priority) {
            // Higher priority sorts first: this HIGH (2) against other LOW (0) gives 0 - 2 = -2,
            // so this comes first.
            return other.priority.ordinal() - priority.ordinal();
        }
        // At the same priority, the smaller download id runs first.
        return downloadId - other.downloadId;
    }
}
