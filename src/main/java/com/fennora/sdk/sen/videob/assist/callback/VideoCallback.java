package com.fennora.sdk.sen.videob.assist.callback;

/**
 * Marker for objects that follow the video player's lifecycle.
 */
public interface VideoCallback {
}
