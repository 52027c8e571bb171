/*
 * Fetches a URL with HTTP GET into a file and blocks the calling thread until the body is copied
 * or the request fails. The connection is always disconnected in finally.
 */
package com.fennora.websdk.download;

import com.fennora.sdk.utils.FileUtils;
import com.fennora.websdk.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file in the calling thread.
 */
public class FileDownloader {

    /**
     * GETs url into dirPath/fileName, replacing the file; false when the download failed.
     */
    public boolean download(String url, String dirPath, String fileName) {
        File dir = new File(dirPath);
        dir.mkdirs();
        File target = new File(dir, fileName);
        HttpURLConnection connection = null;
        try {
            connection = HttpUtil.openConnection(url, "GET", null, null);
            // A non-200 status returns false before the file is opened, so any existing file of
            // that name is left untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            OutputStream out = new FileOutputStream(target);
            FileUtils.copy(connection.getInputStream(), out);
            out.close();
            return true;
        } catch (IOException e) {
            // Any I/O failure deletes the target, including one raised before the copy starts. An
            // earlier file of that name is then lost as well.
            target.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
