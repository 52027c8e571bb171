/*
 * Keeps a process-wide map from video URL to the last saved playback position, bounded to the most
 * recently used entries. Every method locks the class, so players on any thread share one
 * consistent map, and an unknown URL reads as 0.
 */
package com.fennora.sdk.sen.videob.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers where playback stopped for the most recent videos, at most Config.maxCount of them.
 */
public class VideoCache {
    private static Config config = new Config.Builder().build();
    /**
     * Access order (the true flag) makes both get and put count as use, so the eldest entry is the
     * least recently played or looked up.
     */
    private static final Map<String, Integer> positions = new LinkedHashMap<String, Integer>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            // Checked after each put: with maxCount 100, the 101st distinct URL evicts the least
            // recent one. A smaller limit set later shrinks the map by at most one entry per put.
            return size() > config.maxCount;
        }
    };

    public static synchronized void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static synchronized void clear() {
        positions.clear();
    }

    public static synchronized void putPosition(String url, int position) {
        positions.put(url, position);
    }

    public static synchronized int getPosition(String url) {
        Integer position = positions.get(url);
        return position == null ? 0 : position;
    }

    public static class Config {
        final int maxCount;

        private Config(int maxCount) {
            this.maxCount = maxCount;
        }

        public static class Builder {
            private int maxCount = 100;

            public Builder setMaxCount(int maxCount) {
                this.maxCount = maxCount;
                return this;
            }

            public Config build() {
                return new Config(maxCount);
            }
        }
    }
}
