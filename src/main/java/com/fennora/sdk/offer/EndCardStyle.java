/*
 * Holds the visual settings of an end card as plain strings, with preset colours in #RRGGBB form
 * and default texts used until setters replace them. Most members are direct getters and setters.
 * The exception is getUrl, which resolves relativeUrl against the controller's resource base URL
 * at the time of each call.
 */
package com.fennora.sdk.offer;

import android.text.TextUtils;

import com.fennora.sdk.sen.AdSdkController;

/**
 * Each field starts with a non-null default, so a getter returns that default when no setter has
 * been called.
 */
public class EndCardStyle {
    private String primaryColor = "#132E61";
    private String secondaryColor = "#132E61";
    private String iconUrl = "";
    private String bannerUrl = "";
    private String buttonColor = "#FFD635";
    private String previewUrl = "";
    private String endcardUrl = "";
    private String ratingText = "";
    private String buttonTextColor = "#FFFFFF";
    /**
     * Default label shown until a configured download text is set.
     */
    private String downloadText = "No downloads , Earn";
    private String ctaColor = "#132E61";
    private String ctaEdgeColor = "#234582";
    private String descriptionColor = "#FFFFFF";
    private String progressColor = "#FFD635";
    /**
     * Default title used when none is set.
     */
    private String titleText = "Merge Plane-test";
    private String promoText = "";
    private String highlightColor = "#FFFFFF";
    private String accentColor = "#FFD635";
    private String redirectUrl = "";
    /**
     * Read only through getUrl, which resolves it against the resource base URL instead of
     * returning it raw.
     */
    private String relativeUrl = "";
    private String subtitleColor = "#666666";

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }

    public void setEndcardUrl(String endcardUrl) {
        this.endcardUrl = endcardUrl;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(String downloadText) {
        this.downloadText = downloadText;
    }

    public String getCtaColor() {
        return ctaColor;
    }

    public void setCtaColor(String ctaColor) {
        this.ctaColor = ctaColor;
    }

    public String getCtaEdgeColor() {
        return ctaEdgeColor;
    }

    public void setCtaEdgeColor(String ctaEdgeColor) {
        this.ctaEdgeColor = ctaEdgeColor;
    }

    public String getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(String descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * Resolved on every call, so the result can change from the raw relative path to a full URL
     * once the SDK config becomes ready.
     */
    public String getUrl() {
        return resolveUrl(relativeUrl);
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    // relative paths are prefixed with the configured base url once the config is ready
    private String resolveUrl(String url) {
        // Null or empty input gives an empty string rather than null.
        if (TextUtils.isEmpty(url)) return "";
        // Any value starting with "http", including https, counts as absolute and is returned
        // unchanged.
        if (url.startsWith("http")) {
            return url;
        } else {
            // The base URL is joined only when config is ready and a non-empty host is available;
            // otherwise the relative path is returned as is.
            if(AdSdkController.getInstance().isConfigReady()){
                String host = AdSdkController.getInstance().getResourceBaseUrl();
                if (!TextUtils.isEmpty(host)) {
                    // Exactly one slash is placed between host and path when the host lacks one.
                    // For example, host "h" and "a.png" give "h/a.png", and host "h/" gives the
                    // same result.
                    if (host.endsWith("/")) {
                        return host + url;
                    } else {
                        return host + '/' + url;
                    }
                }
            }
            return url;
        }
    }
}
