package com.fennora.sdk.utils.crash;

/**
 * What CrashGuard does with the exceptions it sees.
 */
public abstract class CrashCallback {
    /** An exception that ends the app; the previous handler runs after this. */
    protected abstract void onUncaughtException(Thread thread, Throwable e);

    /** An exception on one of the SDK's background threads, which the guard keeps from ending the app. */
    protected abstract void onException(Throwable e);

    /** The guard is done with an exception that ends the app. */
    protected abstract void onFinished();
}
