/*
 * A config bean whose setter names differ from its getters: setType fills getId, setVideoUrl fills
 * getUrl and setVideoMd5 fills getMd5, so look for the setter names when tracing how it is filled.
 */
package com.fennora.sdk.model;

/**
 * A cut-scene (loading) video from the config: id 1 is the portrait video, 2 the landscape one.
 */
public class LoadingVideo {
    private int id;
    private String url;
    private String md5;

    public int getId() {
        return id;
    }

    public void setType(int type) {
        this.id = type;
    }

    public String getUrl() {
        return url;
    }

    public void setVideoUrl(String videoUrl) {
        this.url = videoUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setVideoMd5(String videoMd5) {
        this.md5 = videoMd5;
    }
}
