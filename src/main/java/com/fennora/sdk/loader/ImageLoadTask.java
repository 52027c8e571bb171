/*
 * An AsyncTask that fetches one image URL into a cache file named after the URL, and skips the
 * download when that file already exists. The bytes go to a ".part" sibling first and are renamed
 * into place only after a full read that was not cancelled, so the target path never holds a
 * half-written image. The volatile flag lets other threads poll for completion.
 */
package com.fennora.sdk.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.fennora.sdk.download.UrlUtils;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image into the cover cache (local_cover/<UrlUtils.toFileName(url)>) in the
 * background; isLoaded tells when the file is complete.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final String url;
    private final File target;
    private volatile boolean loaded = false;

    public ImageLoadTask(Context context, String url) {
        this.url = url;
        this.target = new File(StorageUtils.getStoragePath(context, "local_cover"), UrlUtils.toFileName(url));
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (target.exists()) {
            loaded = true;
            return true;
        }
        File partial = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            int read;
            // isCancelled is checked after each 8 KB chunk, so cancel() stops a large download
            // early; the partial file is then deleted below.
            while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            connection.disconnect();
            loaded = !isCancelled() && partial.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This covers an exception, a cancel and a failed rename alike.
        if (!loaded) {
            partial.delete();
        }
        return loaded;
    }
}
