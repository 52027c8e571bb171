/*
 * Extracts a zip entry by entry, checking each target path before writing it.
 */
package com.fennora.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Extracts the zip into destDir, or, when destDir is null, into a folder beside it named like
     * the zip without ".zip" (".../data.zip" into ".../data/"). Returns false when the zip can't
     * be read or an entry would land outside the folder.
     */
    public static boolean unzip(File zip, String destDir) {
        // The regex strips only a trailing lowercase ".zip".
        File dest = new File(destDir != null ? destDir : zip.getPath().replaceAll("\\.zip$", ""));
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // The separator is appended so a sibling such as ".../data2/x" does not pass the
            // prefix test for ".../data".
            String root = dest.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links; an escaping entry stops the whole
                // extraction, and files written before it stay on disk.
                if (!file.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can come without their directory entries, so the parent folders are made
                // first.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                // copy closes the entry's stream; out is closed right after.
                FileUtils.copy(zipFile.getInputStream(entry), out);
                out.close();
            }
            return true;
        } catch (IOException e) {
            SenLogger.e("ZipUtils", "unzip " + zip + " failed", e);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    // A failed close is ignored; the result stays as decided above.
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
