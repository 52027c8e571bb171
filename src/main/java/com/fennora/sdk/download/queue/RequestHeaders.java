/*
 * Keeps headers in insertion order; the dispatcher sets each one on the connection before it
 * connects.
 */
package com.fennora.sdk.download.queue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP headers a download request sends.
 */
public class RequestHeaders {
    final Map<String, String> headers = new LinkedHashMap<String, String>();
}
