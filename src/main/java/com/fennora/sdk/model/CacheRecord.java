/*
 * A plain holder for one cover cache row. CacheEndcardBean inherits every member unchanged, so a
 * change here changes the endcard rows too.
 */
package com.fennora.sdk.model;

/**
 * A cached cover image row (table LocalIcon): its file and when it was cached and last used (ms as
 * text). The endcard rows (CacheEndcardBean) have the same shape.
 */
public class CacheRecord {
    private String srcUrl;
    private String coverPath;
    private String createTime;
    private String updateTime;

    /**
     * No setter or constructor fills srcUrl, so a record built through these methods returns null
     * here.
     */
    public String getSrcUrl() {
        return srcUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
