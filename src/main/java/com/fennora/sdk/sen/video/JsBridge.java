/*
 * Lifecycle and progress hooks default to doing nothing, so subclasses override only those they
 * need; error, close, download, event and log handlers have no default and must be written.
 */
package com.fennora.sdk.sen.video;

/**
 * The page bridge of an ad container ("VideoJsInterface"): what the playable or video page tells
 * the native screen. Each subclass exposes its own methods to the page.
 */
public abstract class JsBridge {

    public void onInit(String data) {
    }

    public void onStart(String data) {
    }

    public void onStop() {
    }

    public void onProgress(int current, int total) {
    }

    public abstract void onError();

    public abstract void doCloseAction();

    public abstract void doDownloadAction();

    public abstract void doEvent(String json);

    public abstract void doLog(String log);
}
