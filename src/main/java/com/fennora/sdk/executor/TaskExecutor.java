/*
 * A fixed pool of four threads with an unbounded queue, so tasks beyond the fourth wait in order
 * instead of being rejected.
 */
package com.fennora.sdk.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's one background thread pool, for network, disk and preference work.
 */
public class TaskExecutor {
    private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        // Lets even the four core threads end after 30 s idle, so an idle SDK holds no threads.
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable task) {
        threadPool.execute(task);
    }

    public static ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
