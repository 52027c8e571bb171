/*
 * Process-wide mutable flags read elsewhere; each starts at -1, deferring to the server.
 */
package com.fennora.sdk.sen.view;

/**
 * The SDK's own switches for video (IGE) and image (playable and video) offers: -1 leaves the
 * decision to the server's switch, 0 turns the kind off, 1 on.
 */
public class ShowFlags {
    public static int videoShowFlag = -1;
    public static int imageShowFlag = -1;
}
