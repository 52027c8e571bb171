/*
 * Passes JSON text to StringCodec.encode, giving URL-safe Base64 of its UTF-8 bytes.
 */
package com.fennora.sdk.sen;

/**
 * Encodes the JSON body of the SDK's POST requests; the server decodes it with the same scheme.
 */
public class JsonCodec {

    public static String encode(String json) {
        return StringCodec.encode(json);
    }
}
