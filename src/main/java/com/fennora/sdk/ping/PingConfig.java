package com.fennora.sdk.ping;

/**
 * Options of a ping run.
 */
public class PingConfig {
    /** Hops a probe may take before it is dropped. */
    public int ttl = 64;
}
