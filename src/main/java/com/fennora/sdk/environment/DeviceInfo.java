/*
 * Reports device identity and memory figures as display strings: a per-install random UUID kept in
 * a static field and mirrored in shared preferences, and RAM and data-partition usage shown as
 * "available/total". The RAM and ROM readers both go through formatSize, which scales bytes by
 * powers of 1000 up to MB. Both readers return an empty string on any exception. getUuid is the
 * only method that keeps state between calls.
 */
package com.fennora.sdk.environment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * Device information
 */
public class DeviceInfo {

    private static String cachedUuid = null;
    private static String cachedSecondValue = null;

    /**
     * Synchronized so that two concurrent first calls cannot each generate and store a different
     * UUID. Once a value is cached, it is returned without reading preferences. If the
     * "uuidEnabled" preference is false, nothing is generated and the cache stays null, so each
     * call re-reads preferences and returns null. apply() writes asynchronously, which is why
     * later calls rely on the in-memory cache rather than on the stored value.
     */
    public static synchronized String getUuid(Context context) {

        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        }

        try {
            SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", Context.MODE_PRIVATE);
            if (prefs.getBoolean("uuidEnabled", true)) {
                String cachedValue = prefs.getString("cachedUUID", "");
                if (TextUtils.isEmpty(cachedValue)) {
                    cachedUuid = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("cachedUUID", cachedUuid);
                    editor.apply();
                } else {
                    cachedUuid = cachedValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception, the cache is returned as it stands: null if nothing was assigned, or
        // the fresh UUID if only the preference write failed.
        return cachedUuid;
    }

    public static String getRamInfo(Context context) {

        try {
            //RAM
            String ram = "";
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            long availRam = mi.availMem;
            // formatSize puts no space between number and unit. For example, 1,500,000,000
            // available bytes becomes 1,500,000 KB, then 1,500 MB, and is shown as "1,500MB".
            String[] arrayDis = formatSize(availRam);
            String availRamTemp = arrayDis[0] + arrayDis[1];

            long totalRam = mi.totalMem;

            arrayDis = formatSize(totalRam);
            String totalRamTemp = arrayDis[0] + arrayDis[1];
            ram = "RAM " + availRamTemp + "/" + totalRamTemp;
            return ram;
        } catch (Exception e) {
            // do nothing
        }
        return "";
    }

    public static String getRomInfo() {
        String rom = "";
        long totalRom;
        long availRom;
        try {
            //ROM
            totalRom = getRomTotalBytes();
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Counts only the blocks available to the app, while the total below counts every
            // block on the data partition.
            availRom = blockSize * availableBlocks;

            String[] arrayDis = formatSize(totalRom);
            String totalRomTemp = arrayDis[0] + arrayDis[1];

            arrayDis = formatSize(availRom);
            String availRomTemp = arrayDis[0] + arrayDis[1];
            rom = "ROM " + availRomTemp + "/" + totalRomTemp;
            return rom;
        } catch (Exception e) {
            //do nothing
        }
        return "";

    }

    /**
     * Has no exception guard, so a StatFs failure reaches the caller; getRomInfo catches it and
     * returns "".
     */
    public static long getRomTotalBytes() {

        //get path
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        //block size
        long blockSize = stat.getBlockSize();
        //Total number of blocks
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Divides by 1000 at most twice with integer truncation, so the largest unit is MB and
     * remainders are dropped. For example, 999 gives "999" with an empty unit, 1999 gives "1"
     * "KB", and 8,000,000,000 gives "8,000" "MB". The grouping separator follows the default
     * locale.
     */
    private static String[] formatSize(long arg) {

        long bt = arg;
        String sizeType = "";

        if (bt >= 1000) {

            bt = bt / 1000;
            sizeType = "KB";
            if (bt >= 1000) {

                sizeType = "MB";
                bt = bt / 1000;
            }
        }

        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);
        String[] sizeArray = new String[2];
        sizeArray[0] = df.format(bt);
        sizeArray[1] = sizeType;
        return sizeArray;
    }

}
