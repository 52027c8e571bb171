/*
 * Posts a set of files to one URL as a single multipart/form-data request and hands the response
 * body to a callback on success. upload runs the whole exchange synchronously on the calling
 * thread: connect, write every part, then read the answer.
 */
package com.fennora.sdk.config;

import android.text.TextUtils;

import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.SenLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files to a server in one multipart/form-data POST, one "file" part each.
 */
public class FileUploader {
    private static final String TAG = "FileUploader";

    /**
     * Calls onUploadComplete with the server's answer once the server took the files (HTTP 200);
     * any other outcome leaves the callback alone.
     */
    public static void upload(String url, File[] files, AdSdkController.AdEventCallback callback) {
        // An empty URL or no files returns at once, with no request and no callback.
        if (TextUtils.isEmpty(url) || files == null || files.length == 0) {
            return;
        }
        // The boundary is "----sen" plus the millisecond clock and marks where each part starts
        // and where the body ends.
        String boundary = "----sen" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect and 30 s per read; a timeout throws and ends in the catch below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (File file : files) {
                // Each part is a boundary line, its headers, a blank line, the file's bytes and a
                // closing CRLF; every part is named "file" and typed text/plain whatever the file
                // holds.
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                out.writeBytes("Content-Type: text/plain\r\n\r\n");
                FileUtils.copy(new FileInputStream(file), out);
                out.writeBytes("\r\n");
            }
            // The boundary followed by two dashes closes the body; without it the server can't
            // tell that the last part ended.
            out.writeBytes("--" + boundary + "--\r\n");
            out.close();
            // getResponseCode sends the body and waits for the answer; anything but 200 is logged
            // and the callback is not called.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SenLogger.e(TAG, "upload to " + url + " answered " + connection.getResponseCode());
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileUtils.copy(connection.getInputStream(), body);
            if (callback != null) {
                // The whole answer is decoded as UTF-8 before the callback gets it.
                callback.onUploadComplete(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            SenLogger.e(TAG, "upload to " + url + " failed", e);
        } finally {
            // The connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
