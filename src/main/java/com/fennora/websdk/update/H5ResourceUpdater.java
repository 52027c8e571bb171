/*
 * Background thread that installs a downloaded H5 bundle and reports the outcome through
 * H5LoadCallback. The constructor reads the cached version from preferences and whether index.html
 * already exists in the "h5" directory, and passes that flag to H5Setup. run() stops early when
 * the cached version code matches the config and the index exists; otherwise it downloads a zip
 * into the "cache" directory, checks its MD5, unzips it, moves the cache directory into the h5
 * location and saves the new version.
 */
package com.fennora.websdk.update;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.H5BundleInfo;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.DeviceInfo;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.FileChecker;
import com.fennora.websdk.H5Setup;
import com.fennora.websdk.PrefsUtils;
import com.fennora.websdk.SdkConstants;
import com.fennora.websdk.callback.H5LoadCallback;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.websdk.storage.StorageUtils;
import com.fennora.sdk.utils.ZipUtils;

import java.io.File;
import java.util.Map;

public class H5ResourceUpdater extends Thread {

    /**
     * Filled from the config or SdkConstants.DEFAULT_DIST_URL, but run() reads the URL from config
     * into a local of the same name instead.
     */
    String distUrl = "";
    H5BundleInfo config;
    private int cachedVersionCode = 0;
    String cachedVersionName = "0.0.0";
    private H5LoadCallback callback = null;
    private Context context = null;
    private boolean indexReady = false;

    public H5ResourceUpdater(Context context, H5BundleInfo config, H5LoadCallback listener) {
        // distUrl holds the dist URL, falling back to SdkConstants.DEFAULT_DIST_URL when config is
        // null or its URL is empty.
        if (config == null || TextUtils.isEmpty(config.getDistUrl())) {
            // distUrl is empty
            this.distUrl = SdkConstants.DEFAULT_DIST_URL;
        } else {
            this.distUrl = config.getDistUrl();
        }
        this.config = config;
        this.context = context;
        this.callback = listener;
        // Version saved after the last completed install; the defaults 0 and "0.0.0" apply when
        // none has completed.
        this.cachedVersionCode = PrefsUtils.getInt(context, "android_debug", 0);
        this.cachedVersionName = PrefsUtils.getString(context, "android_debug_", "0.0.0");
        String storageH5Path = StorageUtils.getStoragePath(this.context, "h5");
        File file = new File(storageH5Path, "index.html");
        // Read once here, so run() tests the state from construction time, not from the moment it
        // starts.
        indexReady = file.exists(); //检测H5文件是否存在，
        SenLogger.e("ige_sdk", "_exists: " + indexReady);
        H5Setup.setIndexReady(indexReady);

    }

    @Override
    public void run() {
        try {
            if (config == null) {
                if (callback != null) {
                    //配置信息为空直接返回error
                    callback.onFailure();
                }
                return;
            }

            long startTime;
            // Only the version code decides whether to update; the name is just stored. Example:
            // cached 3, config 3 with index present returns onSuccess at once; cached 3, config 4
            // downloads even though index.html exists.
            int latestCode = config.getVersionCode();
            String latestName = config.getVersionName();
            String distUrl = config.getDistUrl(); //压缩包下载链接
            String md5 = config.getMd5(); //压缩包校验信息

            // compare versions 比较本地h5版本
            if (cachedVersionCode == latestCode &&  this.indexReady) {
                 //代表文件已经存在
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }


            if (context == null) {
                // A null context ends the thread here without calling either callback method.
                return;
            }

            //目标更新文件存放目录
            startTime = System.currentTimeMillis();
            String storageH5Path = StorageUtils.getStoragePath(context, "h5");
            //目标下载文件存放目录
            String storageCachePath = StorageUtils.getStoragePath(context, "cache");

            new FileDownloader().download(distUrl, storageCachePath, "ige.zip");
            final String ifyFullPath = storageCachePath + File.separator + "ige.zip";
            final File ifyFile = new File(ifyFullPath);

            // On an MD5 mismatch nothing is unpacked and no version is saved; the check below
            // still reports success if an older index.html is present.
            if (FileChecker.verifyMd5(ifyFullPath, md5)) {
                //文件正确

                StringBuffer buffer = new StringBuffer();
                // Each ping value gets a trailing comma, e.g. values 12 and 30 give "12,30,", sent
                // with both timing events.
                for (Map.Entry<String, String> entry : DeviceInfo.pingResults.entrySet()) {
                    buffer.append(entry.getValue());
                    buffer.append(",");
                }
                String deviceInfos = buffer.toString();
                long endTime = System.currentTimeMillis() - startTime;
                EventTracker.getInstance(context).trackCostTime("ige_dist_downSuccess", endTime, deviceInfos);

                //解压
                startTime = System.currentTimeMillis();
                try {
                    // A false return becomes an exception so it takes the same path as other
                    // unpack errors: the h5 directory is cleared and no version is saved.
                    if (!ZipUtils.unzip(ifyFile, storageCachePath)) {
                        throw new java.io.IOException("unzip failed: " + ifyFullPath);
                    }

                    // The h5 directory is emptied before the cache directory is renamed onto it;
                    // the rename result is not checked, and the index.html test below decides the
                    // outcome.
                    StorageUtils.clearDirectory(storageH5Path);
                    new File(storageCachePath).renameTo(new File(storageH5Path));
                    if (context != null) {
                        endTime = System.currentTimeMillis() - startTime;
                        EventTracker.getInstance(context).trackCostTime("ige_dist_UnZip", endTime, deviceInfos);
                    }
                    // flush cached version
                    PrefsUtils.putInt(context, "android_debug", latestCode);
                    // Saved only after the swap, so a failure earlier keeps the old code and the
                    // next run downloads again.
                    PrefsUtils.putString(context, "android_debug_", latestName);

                } catch (Exception ex) {
                    //若解压失败则清空h5文件目录
                    StorageUtils.clearDirectory(storageH5Path);
                } finally {
                    try {
                        if (ifyFile.exists()) {
                            ifyFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            File file = new File(storageH5Path, "index.html");
            boolean exist = file.exists(); //检测H5文件是否存在，

            if (callback != null) {
                if (exist) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }


        } catch (Exception ex) {
            // Exceptions outside the unpack block, such as from the download or MD5 check, end
            // with onFailure.
            if (callback != null) {
                callback.onFailure();
            }
            ex.printStackTrace();
        }
    }

}
