/*
 * Checks a file against an expected MD5 by hashing it in 1024-byte chunks and comparing lowercase
 * hex strings. A non-file path or any read error gives a null hash, and verifyMd5 returns false
 * for a missing file.
 */
package com.fennora.sdk.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileChecker {

    public static boolean verifyMd5(String filePath, String targetMd5) {
        File file = new File(filePath);
        if (!file.exists()) return false;
        String md5 = computeMd5(file);
        // Case-sensitive, so an uppercase expected hash never matches.
        return TextUtils.equals(md5, targetMd5);
    }

    public static String computeMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        BufferedInputStream bis = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            if (!file.exists()) return null;
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            bis = new BufferedInputStream(in);
            while ((len = bis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            bis.close();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
        return toHexString(digest.digest());
    }

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                // Masking drops the sign so bytes run 0 to 255, and padding keeps two digits, e.g.
                // 0x0A gives 0a; a 16-byte MD5 gives 32 characters, and empty or null input gives
                // null.
                String temp = Integer.toHexString(b[i] & 0XFF);
                if (temp.length() < 2)
                    sb.append(0);
                sb.append(temp);
            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
