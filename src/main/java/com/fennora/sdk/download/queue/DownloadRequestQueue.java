/*
 * Keeps a queue of download requests and the worker dispatchers that run them. enqueue gives each
 * request an increasing id, records it in a locked set of active requests and puts it on a
 * priority blocking queue. Every dispatcher shares that queue and the callback delivery, so
 * nothing runs until startDispatchers is called. The active set supports URI lookups, state
 * queries and cancellation, each done while holding the set's own lock. CallbackDelivery calls the
 * request's status listener for finish, error and progress.
 */
package com.fennora.sdk.download.queue;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fennora.sdk.utils.SenLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequestQueue {

    /**
     * Tracks requests that are enqueued and not yet removed; every read or change synchronizes on
     * this set.
     */
    private Set<DownloadRequest> activeRequests = new HashSet<>();
    /**
     * Shared by all dispatchers; since no comparator is given, ordering comes from
     * DownloadRequest's natural ordering.
     */
    private PriorityBlockingQueue<DownloadRequest> requestQueue = new PriorityBlockingQueue<>();
    /**
     * Starts at 0, so the first download id handed out is 1.
     */
    private AtomicInteger sequence = new AtomicInteger();
    /**
     * Size is fixed at construction; slots stay null until startDispatchers fills them.
     */
    private DownloadDispatcher[] dispatchers;
    private CallbackDelivery delivery;

    public DownloadRequestQueue() {
        // Uses one dispatcher slot per available processor.
        initDispatchers(new Handler(Looper.getMainLooper()));
    }

    public DownloadRequestQueue(int coreNum) {
        initDispatchers(new Handler(Looper.getMainLooper()), coreNum);
    }



    /**
     * Only drops non-HIGH requests from the active set without calling cancel on them, so entries
     * already in requestQueue are left there.
     */
    void cancelAllNotHigh() {
        synchronized (activeRequests) {
            Iterator<DownloadRequest> iterator = activeRequests.iterator();
            while (iterator.hasNext()) {
                DownloadRequest request = iterator.next();
                SenLogger.d("DownloadRequestQue", "cancelAllNotHigh step");
                if (request.getPriority() != DownloadRequest.Priority.HIGH) {
                    SenLogger.d("DownloadRequestQue", "cancelAllNotHigh step remove");
                    iterator.remove();
                } else {
                    SenLogger.d("DownloadRequestQue", "cancelAllNotHigh step jump");
                }

            }
            SenLogger.d("DownloadRequestQue", "cancelAllNotHigh OVER ======");

        }
    }

    /**
     * Starts the dispatchers in this queue.
     */
    public void startDispatchers() {
        // Quits any earlier dispatchers first, so a second call does not leave old workers taking
        // from the same queue.
        quitDispatchers();
        for (int i = 0; i < dispatchers.length; i++) {
            DownloadDispatcher downloadDispatcher =
                    new DownloadDispatcher(requestQueue, delivery);
            dispatchers[i] = downloadDispatcher;
            downloadDispatcher.start();
        }
    }

    int enqueue(DownloadRequest request) {
        // The request is prepared, queued in the active set and given its id before it reaches
        // requestQueue, so a dispatcher never takes a request without an id.
        request.prepare();
        int sequence = nextSequence();
        request.setRequestQueue(this);
        synchronized (activeRequests) {
            activeRequests.add(request);
        }
        request.setDownloadId(sequence);
        requestQueue.add(request);
        return sequence;
    }

    ArrayList<String> getRequestList() {
        ArrayList<String> downloadIdList = new ArrayList<>();
        synchronized (activeRequests) {
            Iterator<DownloadRequest> iterator = activeRequests.iterator();
            while (iterator.hasNext()) {
                DownloadRequest request = iterator.next();
                // Collects each active request's URI as a string, in the set's iteration order.
                downloadIdList.add(request.getUri().toString());
            }
        }
        return downloadIdList;
    }

    int getRequestState(String url) {
        synchronized (activeRequests) {
            Iterator<DownloadRequest> iterator = activeRequests.iterator();
            while (iterator.hasNext()) {
                DownloadRequest request = iterator.next();
                if (!TextUtils.equals(request.getUri().toString(), url)) {
                    continue;
                }
                // Returns the first match; if two requests share a URL, the state returned depends
                // on HashSet order.
                return request.getDownloadState();
            }
            return DownloadRequest.STATUS_NOT_FOUND; //没有获取到就返回默认值
        }
    }

    /**
     * Cancels every request which matches the url.
     *
     * @param url The URL which the request was initialized with
     */
    void cancelMatching(String url) {
        synchronized (activeRequests) {
            for (DownloadRequest request : activeRequests) {
                if (TextUtils.equals(request.getUri().toString(), url)) {
                    // Cancels matches but leaves them in the active set; removal happens
                    // elsewhere, for example through removeRequest.
                    request.cancel();
                }
            }
        }
    }

    void cancelAll() {
        synchronized (activeRequests) {
            for (DownloadRequest downloadRequest : activeRequests) {
                SenLogger.d("DataBaseStorage", " cancel " + downloadRequest.getTargetPath());
                downloadRequest.cancel();
            }
            // Clears only after every request has been cancelled.
            activeRequests.clear();
        }
    }

    void stopAll() {
        // Passing -1 means "all requests": each non-resumable request is logged before cancelAll
        // cancels everything.
        checkPausable(-1);
        cancelAll();
    }

    private void checkPausable(int downloadId) {
        synchronized (activeRequests) {
            for (DownloadRequest request : activeRequests) {
                // With -1 this branch only logs; the exception below applies only when a specific
                // id matches a non-resumable request.
                if (downloadId == -1 && !request.isResumable()) {
                    SenLogger.e("ThinDownManager",
                            String.format(
                                    Locale.getDefault(),
                                    "This request has not enabled resume feature hence request will be cancelled. " +
                                            "Request Id: %d",
                                    request.getDownloadId()
                            )
                    );
                } else if (request.getDownloadId() == downloadId && !request.isResumable()) {
                    throw new IllegalStateException("You cannot pause the san_icon_dialog_download, unless you have enabled Resume " +
                            "feature in DownloadRequest.");
                }
            }
        }
    }

    void removeRequest(DownloadRequest downloadRequest) {
        // The null check makes removal a no-op if the set is absent.
        if (activeRequests != null) {
            synchronized (activeRequests) {
                activeRequests.remove(downloadRequest);
            }
        }
    }

    private void initDispatchers(Handler mHandler) {
        dispatchers = new DownloadDispatcher[Runtime.getRuntime().availableProcessors()];
        delivery = new CallbackDelivery(mHandler);
    }

    private void initDispatchers(Handler handler, int coreNum) {
        // A coreNum of 0 creates no dispatchers, so enqueued requests are never taken from the
        // queue.
        dispatchers = new DownloadDispatcher[coreNum];
        delivery = new CallbackDelivery(handler);
    }

    void quitDispatchers() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].quit();
            }
        }
    }

    private int nextSequence() {
        return sequence.incrementAndGet();
    }

    class CallbackDelivery {
        private final Executor executor;

        public CallbackDelivery(final Handler handler) {
            // Runs each command on the thread of the given handler, which is the main looper for
            // both constructors.
            executor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }

        public void deliverFinished(final DownloadRequest request) {
            if (request.getStatusListener() != null) {
                request.getStatusListener().onSuccess(request);
            }
        }

        public void deliverError(final DownloadRequest request, int errorCode, String errorMessage) {
            if (request.getStatusListener() != null) {
                request.getStatusListener().onFailure(request, errorCode, errorMessage);
            }
        }

        public void deliverProgress(final DownloadRequest request, long downloadedBytes,
                                    long totalBytes, int progress) {
            if (request.getStatusListener() != null) {
                // The listener receives totalBytes before downloadedBytes, the reverse of this
                // method's parameter order.
                request.getStatusListener().onProgress(request, totalBytes, downloadedBytes, progress);
            }
        }
    }

}
