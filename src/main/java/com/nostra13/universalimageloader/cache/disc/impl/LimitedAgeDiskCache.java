/*
 * Extends the base disk cache so that a file older than a maximum age is deleted when it is looked
 * up. Each save stamps the file with the current time, both as its last-modified time and in an
 * in-memory map. get decides expiry from the map entry, or from the file's last-modified time for
 * a file not seen before. remove and clear keep the map in step with the files.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LimitedAgeDiskCache extends BaseDiskCache {
    /**
     * Keyed by file, this holds the time each file was saved or first seen, so later lookups can
     * skip the file-system date.
     */
    private final Map<File, Long> loadingDates = Collections.synchronizedMap(new HashMap());
    private final long maxFileAge;

    public LimitedAgeDiskCache(File cacheDir, long maxAge) {
        this(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
    }

    public LimitedAgeDiskCache(File cacheDir, File reserveCacheDir, long maxAge) {
        this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
    }

    public LimitedAgeDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long maxAge) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
        // maxAge is in seconds; for example, 3600 becomes 3,600,000 ms, which is one hour.
        this.maxFileAge = 1000 * maxAge;
    }

    @Override // com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache, com.nostra13.universalimageloader.cache.disc.DiskCache
    public File get(String key) {
        boolean cached;
        File file = super.get(key);
        if (file != null && file.exists()) {
            Long loadingDate = this.loadingDates.get(file);
            if (loadingDate == null) {
                cached = false;
                loadingDate = Long.valueOf(file.lastModified());
            } else {
                cached = true;
            }
            // Example: with maxAge 60, a file stamped 61,000 ms ago is deleted, but one stamped
            // exactly 60,000 ms ago is kept, because the test is strictly greater.
            if (System.currentTimeMillis() - loadingDate.longValue() > this.maxFileAge) {
                file.delete();
                this.loadingDates.remove(file);
            } else if (!cached) {
                this.loadingDates.put(file, loadingDate);
            }
        }
        // An expired file's File object is still returned after deletion, though it now points at
        // nothing on disk. A null from the base lookup passes through unchanged.
        return file;
    }

    @Override // com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache, com.nostra13.universalimageloader.cache.disc.DiskCache
    public boolean save(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        boolean saved = super.save(key, imageStream, listener);
        // The stamp is taken even when the save returns false.
        rememberUsage(key);
        return saved;
    }

    @Override // com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache, com.nostra13.universalimageloader.cache.disc.DiskCache
    public boolean save(String key, Bitmap bitmap) throws IOException {
        boolean saved = super.save(key, bitmap);
        rememberUsage(key);
        return saved;
    }

    @Override // com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache, com.nostra13.universalimageloader.cache.disc.DiskCache
    public boolean remove(String key) {
        // The map entry is dropped before the base removal runs, whatever that removal returns.
        this.loadingDates.remove(getFile(key));
        return super.remove(key);
    }

    @Override // com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache, com.nostra13.universalimageloader.cache.disc.DiskCache
    public void clear() {
        super.clear();
        this.loadingDates.clear();
    }

    private void rememberUsage(String key) {
        File file = getFile(key);
        long currentTime = System.currentTimeMillis();
        // Setting the last-modified time keeps the age correct after a restart, when the map is
        // empty and get falls back to the file date.
        file.setLastModified(currentTime);
        this.loadingDates.put(file, Long.valueOf(currentTime));
    }
}
