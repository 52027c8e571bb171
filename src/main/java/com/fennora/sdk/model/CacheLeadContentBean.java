/*
 * A plain holder for one lead-content cache row. The times are millisecond counts kept as strings,
 * so compare them as numbers after parsing, not as text.
 */
package com.fennora.sdk.model;

/**
 * A cached lead-content page row (table LeadContent): its file and when it was cached and last
 * used (ms as text).
 */
public class CacheLeadContentBean {
    private String srcUrl;
    private String leadContentPath;
    private String createTime;
    private String updateTime;

    /**
     * No setter or constructor fills srcUrl, so a bean built through these methods returns null
     * here.
     */
    public String getSrcUrl() {
        return srcUrl;
    }

    public String getLeadContentPath() {
        return leadContentPath;
    }

    public void setLeadContentPath(String leadContentPath) {
        this.leadContentPath = leadContentPath;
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
