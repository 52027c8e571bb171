/*
 * An immutable description of one web bundle, set once through the constructor: where to download
 * it, its version as a number and as a name, and the md5 of the file.
 */
package com.fennora.sdk.model;

/**
 * The IGE web bundle the SDK keeps in h5/: where to download it, its version and md5.
 */
public class H5BundleInfo {
    private String distUrl;
    private int versionCode;
    private String versionName;
    private String md5;

    public H5BundleInfo(String distUrl, int versionCode, String versionName, String md5) {
        this.distUrl = distUrl;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.md5 = md5;
    }

    public String getDistUrl() {
        return distUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }
}
