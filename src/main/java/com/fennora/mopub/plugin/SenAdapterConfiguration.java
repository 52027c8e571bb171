package com.fennora.mopub.plugin;

/**
 * The SEN network's adapter configuration for MoPub, kept by the rewarded custom event.
 */
public class SenAdapterConfiguration {
}
