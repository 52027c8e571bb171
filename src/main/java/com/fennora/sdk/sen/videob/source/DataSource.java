/*
 * Immutable wrapper for the URL that VideoPlayer parses and uses as its position-cache key.
 */
package com.fennora.sdk.sen.videob.source;

/**
 * What the video player plays: a "file:///..." path or an http(s) URL.
 */
public class DataSource {
    private final String url;

    public DataSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
