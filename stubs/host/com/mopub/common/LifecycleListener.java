package com.mopub.common;

/**
 * Stand-in for the MoPub SDK's LifecycleListener (the MoPub SDK, an ad service, is not rebuilt):
 * the type a rewarded custom event may hand the host to hear the activity's lifecycle.
 */
public interface LifecycleListener {
}
