/*
 * A config bean whose setter names differ from its getters: setAnimationType fills getId,
 * setCoinUrl fills getUrl and setCoinMd5 fills getMd5.
 */
package com.fennora.sdk.model;

/**
 * One ad-wall coin animation from the config ("appwall_ani"): its animation type and the H5 file
 * that plays it.
 */
public class AppwallAnimation {
    /**
     * AdSdkController.getAnimation matches this against the requested type.
     */
    private int id;
    private String url;
    private String md5;

    public int getId() {
        return id;
    }

    public void setAnimationType(int animationType) {
        this.id = animationType;
    }

    public String getUrl() {
        return url;
    }

    public void setCoinUrl(String coinUrl) {
        this.url = coinUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setCoinMd5(String coinMd5) {
        this.md5 = coinMd5;
    }
}
