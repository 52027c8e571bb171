/*
 * Sends crash files to an upload URL built from the app's package name, then deletes them from
 * disk when the uploader reports completion. uploadFiles caps the batch, stores it in the files
 * field and hands the upload to TaskExecutor with this object as the callback. onUploadComplete
 * then reads that same field, so the files deleted are whatever the most recent uploadFiles call
 * stored.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.config.FileUploader;
import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.utils.SenLogger;

import java.io.File;
import java.util.Arrays;

public class CrashFileUploader implements AdSdkController.AdEventCallback {

    private final Context context;
    /**
     * Holds the batch from the latest uploadFiles call; it stays null until the first call with a
     * non-null array.
     */
    private File[] files;


    public CrashFileUploader(Context context) {
        this.context = context;
    }

    protected void uploadFiles(final File[] filesToUpload) {
        if (null == filesToUpload) {
            return;
        }
        try {
            // at most 10 files are sent per upload
            if (filesToUpload.length > 10) {
                // For example, a 15-file array keeps entries 0 to 9, and the other five are
                // neither uploaded nor deleted here.
                files = Arrays.copyOf(filesToUpload, 10);
            } else {
                files = filesToUpload;
            }

            SenLogger.e("CrashUploadTask", "-----CrashUpload-----url---------");
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context != null) {
                            // This runs on the executor's thread, so the caller is not blocked,
                            // and any exception is printed and swallowed here.
                            FileUploader.upload(ServerConfig.getUploadUrl(context.getPackageName()), files, CrashFileUploader.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onUploadComplete(String result) {
        try {
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Deletion only happens while the external cache directory is available, but
                    // each file's path is not checked against that directory.
                    if (context.getExternalCacheDir() != null) {
                        deleteRecursively(new File(file.getAbsolutePath()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onEventSent(String result) {


    }


    /**
     * Deletes depth first, removing children before their directory, and stops at the first
     * failure with false, leaving later entries in place. A null or missing path gives false, as
     * does any exception.
     */
    public static boolean deleteRecursively(File fileToDelete) {
        boolean success = false;
        try {
            if (fileToDelete != null && fileToDelete.exists()) {
                if (fileToDelete.isDirectory()) {
                    String[] children = fileToDelete.list();
                    if (children != null && children.length != 0) {
                        String[] names = children;
                        int count = children.length;

                        for (int i = 0; i < count; ++i) {
                            String child = names[i];
                            success = deleteRecursively(new File(fileToDelete, child));
                            if (!success) {
                                return false;
                            }
                        }
                    }
                    success = fileToDelete.delete();
                } else {
                    success = fileToDelete.delete();
                }

                return success;
            }
        } catch (Exception e) {
            success = false;
        }

        return success;
    }
}
