/*
 * Plain holder of the player page's checksum, version and download address.
 */
package com.fennora.sdk.sen.video;

/**
 * The video player page (a zip holding SAN-H5.html) named by the config's "player" block.
 */
public class VideoConfig {
    public String md5;
    public int version;
    public String url;
}
