package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's error codes (the MoPub SDK, an ad service, is not rebuilt): the
 * ones the custom events report.
 */
public enum MoPubErrorCode {
    /**
     * These print their names here; MoPub's codes print a message instead.
     */
    NO_FILL, NETWORK_NO_FILL, NO_CONNECTION, VIDEO_DOWNLOAD_ERROR, UNSPECIFIED
}
