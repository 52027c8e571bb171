/*
 * Derives stable cache file names from URLs.
 */
package com.fennora.sdk.download;

import android.net.Uri;
import android.text.TextUtils;

import com.fennora.sdk.utils.FileChecker;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlUtils {

    /**
     * The cache file name of a downloaded URL: the md5 of the URL plus the extension of its path,
     * e.g. "http://h/a/cover.png?x=1" gives "<md5>.png". Every cache that names files after their
     * URL uses this, so a file is found again under the same name.
     */
    public static String toFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(Charset.forName("UTF-8")));
            name = FileChecker.toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            // Fallback if MD5 is unavailable: the decimal hash code, which may start with a minus
            // sign.
            name = String.valueOf(url.hashCode());
        }
        // getLastPathSegment ignores the query, so "?x=1" never becomes part of the extension.
        String segment = Uri.parse(url).getLastPathSegment();
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        // Keeps the extension only when the dot is at most 6 characters from the end: "cover.png"
        // gives 9 - 5 = 4 and keeps ".png", while "a.bundle" gives 8 - 1 = 7 and drops it; a
        // segment without a dot adds nothing.
        if (dot >= 0 && segment.length() - dot <= 6) {
            name += segment.substring(dot);
        }
        return name;
    }
}
