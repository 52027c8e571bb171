/*
 * Declares a disk cache contract in which files are stored and looked up by string key. A file is
 * written either from a stream, with copy-progress callbacks, or from a bitmap. Entries can be
 * removed one at a time or all at once.
 */
package com.nostra13.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {
    File getDirectory();

    boolean save(String str, InputStream inputStream, IoUtils.CopyListener copyListener) throws IOException;

    boolean save(String str, Bitmap bitmap) throws IOException;

    File get(String str);

    boolean remove(String str);

    void close();

    void clear();
}
