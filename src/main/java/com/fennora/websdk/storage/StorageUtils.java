/*
 * Static helpers that turn path strings into File objects and delete, empty or locate storage
 * directories. resolveFile maps paths beginning with /sdcard or /mnt/sdcard onto the external
 * storage directory, and deleteFile goes through it, while clearDirectory and deleteEmptyDirectory
 * use the path as given. getStoragePath picks a per-type app directory, preferring external app
 * storage when isSdCardAvailable says it is usable and otherwise using internal files.
 */
package com.fennora.websdk.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    /**
     * Returns true only when the resolved path is an existing regular file and the delete
     * succeeds; directories, missing files and an unavailable sdcard give false.
     */
    public static boolean deleteFile(String path) {

        File f = resolveFile(path);
        if (f != null) {
            if (!f.isFile()) {
                return false;
            }
            return f.delete();
        }

        return false;
    }

    /**
     * Empties the directory depth-first but keeps the directory itself: each child directory is
     * emptied by the recursive call before its own delete, which only works on an empty directory.
     * For a plain file the recursive call returns at once because listFiles gives null for a
     * non-directory. Delete failures are swallowed.
     */
    public static void clearDirectory(String path) {

        File f = new File(path);

        if (f != null && f.exists()) {
            File con[] = f.listFiles();
            if (con == null) {
                return;
            }
            for (int i = 0; i < con.length; i++) {
                if (con[i].isDirectory()) {
                    String subPath = con[i].getAbsolutePath();
                    clearDirectory(subPath);    // 递归调用:子目录中的文件交由本方法处理
                    try {
                        con[i].delete();    // ---循环内部：删除该空目录或子目录 (下同)
                    } catch (Exception e) {
                    }

                } else {
                    if (con[i].exists()) {
                        String subPath = con[i].getAbsolutePath();
                        clearDirectory(subPath);
                        try {
                            con[i].delete();    // ---循环内部：删除该文件 (下同)
                        } catch (Exception e) {
                        }

                    }
                }
            }

        }

    }

    /**
     * File.delete removes a directory only if it is empty, so a non-empty one just prints the
     * failure message to standard output.
     */
    public static void deleteEmptyDirectory(String path) {

        File f = new File(path);
        if (f.delete()) {
            System.out.println("Successfully deleted empty directory: " + path);
        } else {
            System.out.println("Failed to delete empty directory: " + path);
        }
    }

    /**
     * Path must be non-null. Example: "/sdcard/a/b.txt" drops the 7-character prefix, keeps
     * "/a/b.txt" and resolves under the external storage directory; with no usable sdcard and no
     * emulator the result is null. Other paths become a plain File after the slash conversion.
     */
    public static File resolveFile(String path) {

        path = path.replaceAll("\\\\", "/"); // 将反斜杠替换为斜杠，以便特殊处理windows
        boolean sdCardRelativePath = false; // 路径是属于sd卡的相对路径
        int relativeIndex = 0;
        // 从sd卡相对路径获取文件
        if (path.indexOf("/sdcard") == 0) {
            sdCardRelativePath = true;
            relativeIndex = 7;
        } else if (path.indexOf("/mnt/sdcard") == 0) {
            sdCardRelativePath = true;
            relativeIndex = 11;
        }

        if (sdCardRelativePath) {
            if (isSdCardAvailable()) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                String relativePath = path.substring(relativeIndex);
                return new File(sdCardDir, relativePath);
            } else if (isEmulator()) { // 模拟器，特殊处理
                File sdCardDir = Environment.getExternalStorageDirectory();
                String relativePath = path.substring(relativeIndex);
                return new File(sdCardDir, relativePath);
            } else {
                return null;
            }
        } else { // 从非sd卡相对路径获取文件
            return new File(path);
        }

    }

    /**
     * True on an emulator or when the external storage state is MEDIA_MOUNTED; an exception while
     * querying yields false.
     */
    private static boolean isSdCardAvailable() {
        boolean sdCardExist = false;
        try {
            if (isEmulator()) {
                sdCardExist = true;
            } else {
                sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState());
            }
        } catch (Exception localException) {
        }
        return sdCardExist;
    }

    /**
     * Treats the device as an emulator only when Build.MODEL is exactly "sdk".
     */
    private static boolean isEmulator() {

        if (Build.MODEL.equals("sdk")) {
            return true;
        }

        return false;
    }

    /**
     * Example for type "h5": with external storage usable this is the app's external files dir for
     * "h5"; otherwise it is the internal files dir plus "/h5", which is only a path and is not
     * created here. Returns "" for a null context or when neither directory is available.
     */
    public static String getStoragePath(Context context, String type) {
        if (context == null) {
            return "";
        }
        String filePath = "";
        File file = context.getExternalFilesDir(type);  //获取Android/Data/包名/files目录
        if (isSdCardAvailable() && file != null) {  //判断SD卡是否存在
            filePath = file.getAbsolutePath();
        } else {
            if (context.getFilesDir() != null) {
                filePath = context.getFilesDir().getAbsolutePath() + File.separator + type;
            }

        }
        return filePath;
    }




}
