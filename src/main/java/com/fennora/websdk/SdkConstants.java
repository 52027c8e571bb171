/*
 * Holds the fallback download location of the zipped H5 bundle.
 */
package com.fennora.websdk;

public class SdkConstants {
    /** The H5 bundle on the SDK's own server, for a config that names none. */
    public static final String DEFAULT_DIST_URL = "http://cdn2.sdk-host.example/assets/sdk/ige/dist.zip";
}
