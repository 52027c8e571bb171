/*
 * Reports how an H5 bundle update ended, through one success method and one failure method.
 */
package com.fennora.websdk.callback;

/**
 * Hears whether the H5 bundle update ended with a usable h5/index.html.
 */
public interface H5LoadCallback {
    void onSuccess();

    void onFailure();
}
