/*
 * Callback contract for the two ends of a resource download: success carries an availability flag,
 * failure only the label and resource.
 */
package com.fennora.sdk.sen;

import com.fennora.sdk.model.CacheResource;

/**
 * Hears how the download of an offer's resource ended; label is the offer's campaign id.
 */
public interface CacheListener {
    void onCacheSuccess(String label, CacheResource cacheResource, boolean available);

    void onCacheFailed(String label, CacheResource cacheResource);
}
