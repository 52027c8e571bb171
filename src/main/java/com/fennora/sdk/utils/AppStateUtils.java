/*
 * Two static checks of device state through system services, each giving false when the lookup
 * throws.
 */
package com.fennora.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

public class AppStateUtils {

    /**
     * 判断当前应用是否处于前台
     */

    public static boolean isAppInForeground(Context context) {
        try {
            // 1. 获取 ActivityManager 服务
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();

            // 2. 获取当前运行的进程列表
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // No process list is read as not in the foreground.
            if (processes == null) return false;

            // 3. 查找当前应用进程，且其重要性为前台
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                // Needs a process named exactly as the package with IMPORTANCE_FOREGROUND, so a
                // merely visible or service process gives false.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断屏幕是否熄灭
     */
    public static boolean isScreenOff(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A failure reports the screen as on, not off.
            return !powerManager.isScreenOn();
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
            return false;
        }
    }
}
