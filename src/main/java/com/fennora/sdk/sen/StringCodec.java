/*
 * Turns text into URL-safe, unwrapped Base64 of its UTF-8 bytes and back again, with null or empty
 * input giving an empty string in both directions.
 */
package com.fennora.sdk.sen;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Codec for values the SDK keeps in preferences and for request bodies: UTF-8 text as URL-safe
 * Base64 without line breaks. decode gives back text that is not in that form unchanged, so values
 * stored before encoding was used (and the plain defaults of the readers) still read as they are.
 */
public class StringCodec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The same flags are used both ways, so encode output decodes back. URL_SAFE writes '-' and
     * '_' where plain Base64 uses '+' and '/'.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(UTF_8), FLAGS);
    }

    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, FLAGS), UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }
}
