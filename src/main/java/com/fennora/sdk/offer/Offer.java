/*
 * Holds one ad offer as a serializable bag of server-supplied fields, filled through the
 * constructor and setters and read back through getters. Eight URL setters (IGE online, offline
 * and cover URLs, impression, click, wall icon, wall cover, icon) and the constructor's resource
 * URL go through resolveUrl, which prefixes relative paths with the base URL from AdSdkController
 * once its config is ready. Because of that, call order matters: a relative path set before the
 * config is ready is stored unchanged and is never re-resolved later. A few getters substitute
 * defaults or normalise values instead of returning the raw field. Offers can nest, since
 * igeVideoList holds further Offer objects.
 */
package com.fennora.sdk.offer;

import android.text.TextUtils;

import com.fennora.sdk.model.Comment;
import com.fennora.sdk.sen.AdSdkController;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Offer entity class.
 */
public class Offer implements Serializable {

    /**
     * Values stored in offerType; OFFER_TYPE_IVE is 1, the same number as OFFER_TYPE_IGE_VIDEO
     * below, so offerType must only be compared with the OFFER_TYPE_IVE/VIDEO/IGE/UNKNOW group and
     * never with the IGE video constants.
     */
    public static final int OFFER_TYPE_IVE = 1;
    public static final int OFFER_TYPE_VIDEO = 2;
    public static final int OFFER_TYPE_IGE = 3;
    public static final int OFFER_TYPE_UNKNOW = -1;
    /**
     * These two values belong to igeVideoType, not offerType; NO_VIDEO is also the field's initial
     * value, so an offer whose setter is never called reads as 0.
     */
    public static final int OFFER_TYPE_IGE_NO_VIDEO = 0;
    public static final int OFFER_TYPE_IGE_VIDEO = 1;

    /**
     * play icon offer type icon,value=4.
     */
    public static final int OFFER_TYPE_PLAY_ICON = 4;
    /**
     * String-typed constants, so compare them with equals rather than ==.
     */
    public static final String OFFER_TYPE_PLAY_ICON_IGE = "0";
    public static final String OFFER_TYPE_PLAY_ICON_GP = "1";
    /**
     * IGE广告类型参考type
     * {@link #OFFER_TYPE_IGE_NO_VIDEO} 表示ige无视频
     * {@link #OFFER_TYPE_IGE_VIDEO} 表示ige视频
     */
    private int igeVideoType = OFFER_TYPE_IGE_NO_VIDEO;
    /**
     * Starts at 1 and changes only through setIf_show_endcard.
     */
    private int if_show_endcard = 1;
    /**
     * Both reward flags start true and ivePaidCount starts at 15 for objects built by either
     * constructor, until their setters overwrite them.
     */
    private boolean iveIsRewardedByTimeOut = true;
    private boolean iveIsRewardedByLastState = true;
    private int ivePaidCount = 15;
    /**
     * ive enable endcard url.
     */
    private String endcardUrl;
    /**
     * the endcard id for ive.
     */
    private String endcardId;
    /**
     * ive endcard md5.
     */
    private String endcardMd5;
    /**
     * Both start at 0; trialTime is read and written only through getTrailTime/setTrailTime, so
     * searching for the field name alone misses its accessors.
     */
    private int paidCountTime;
    private int trialTime;
    /**
     * Resource address for the ad download.
     */
    private String resourceUrl;
    /**
     * Unlike resourceUrl, stored exactly as given by both the constructor and setOnlineUrl, with
     * no base-URL prefixing.
     */
    private String onlineUrl;
    /**
     * Ad downloads md5.
     */
    private String mdfive;
    /**
     * Ad campaignid.
     */
    private String campaignid;
    /**
     * Ad offerType.
     */
    private int offerType = OFFER_TYPE_UNKNOW;
    /**
     * A material id for each single ad material.
     */
    private String creativeid;
    /**
     * Ad offerid.
     */
    private String offerid;
    /**
     * Exposed only through getAdPkg/setAdPkg, not through accessors named after the field.
     */
    private String ivePkgName;
    /**
     * Ad impression url.
     */
    private String adImpressionUrl;
    /**
     * ad clickUrl.
     */
    private String adClickUrl;
    private int clickUrlType;
    private String adCurrencyAmount;
    private String adCurrencyUnit;
    /**
     * A String, not a number; it starts as "0" so callers that parse it get zero rather than null
     * when the server sends nothing.
     */
    private String app_size = "0";
    private String pkg_name;
    private String final_url;
    private String playicon_type;
    /**
     * Has no raw getter; it is read only through getOriType, which collapses it to 0 or 1.
     */
    private int ori;
    private String appstore_url;
    private String req_id;
    private String wallIcon;
    /**
     * Starts as the empty string so getWallIconName never returns null unless a caller sets null.
     */
    private String wallIconName = "";
    /**
     * Nested offers stored by reference and null until setIgeVideoList is called; serializing this
     * Offer serializes every nested Offer as well.
     */
    private ArrayList<Offer> igeVideoList;
    private String wallTitle;
    private String endcardDes;
    private String wallTips;
    private String wallRate;
    private String wallDownloads;
    private String wallCover;
    private String endDownBtnText;
    private String endDownBtnBgColor;
    private String endDownBtnEdgeColor;
    private String iconUrl;
    /**
     * These three start as "" and their setters run through resolveUrl, which also turns null or
     * empty input into "", so getters for them return "" rather than null.
     */
    private String igeOnlineUrl = "";
    private String igeOfflineUrl = "";
    private String igeVideoCoverUrl = "";
    private String igeAddParams;
    /**
     * Starts as ""; setIgeLandscapeOffmd5 stores input as given, so a null passed in stays null.
     */
    private String igeLandscapeOffmd5 = "";
    private String endDownBtnTextColor;
    private String endShopPic;
    /**
     * Starts as ""; setIgeLandscapeFilesize stores input as given, so a null passed in stays null.
     */
    private String igeLandscapeFilesize = "";
    /**
     * play icon local path.
     */
    private String playicon_video_localPath;
    /**
     * play icon version.
     */
    private String playicon_version;
    /**
     * play icon md5.
     */
    private String playicon_md5;
    /**
     * play icon h5 local path.
     */
    private String playicon_h5_localPath;
    /**
     * Held as a String and stored exactly as the setter receives it.
     */
    private String playiconObj;
    // play icon field.
    private String playicon_h5;
    private String playicon_video;
    private String playicon_w;
    private String playicon_h;
    private String playicon_angle;
    private String playicon_button_color;
    private String playicon_text_color;
    private String playicon_button_text;
    private String playicon_banner_text;
    private String playicon_if_close;
    private String playicon_close_delaytime;
    private String appname;
    private String appname_color;
    private String newSessionId;
    private String ige_leadvideo_offline_url;
    private String ige_leadvideo_md5;
    /* IGE视频文件大小 */
    private String ige_leadvideo_filesize = "0";
    private String ige_leadvideo_online_url;
    private String ige_switch_scene;
    /* IGE平均游戏时长 */
    private String ige_average_playtime;
    private int ige_leadvideo_flag;
    private String ige_small_cover;
    /**
     * Starts at 0 and is stored and returned unchanged by its accessors.
     */
    private int ab_flag = 0;
    /**
     * ab链接的抽象model.
     */
    private Object adUrlModel;
    private String abClickTaskJson;
    /**
     * Starts false and changes only through setRestartedDownLoad.
     */
    private boolean isRestartedDownLoad = false;

    public boolean isRestartedDownLoad() {
        return isRestartedDownLoad;
    }

    public void setRestartedDownLoad(boolean restartedDownLoad) {
        isRestartedDownLoad = restartedDownLoad;
    }

    private String lead_content_md5;
    private int is_show_lead_content;
    private String lead_content_url;
    private int ige_prefail;

    public String getLead_content_md5() {
        return lead_content_md5;
    }

    public void setLead_content_md5(String lead_content_md5) {
        this.lead_content_md5 = lead_content_md5;
    }

    public int getIs_show_lead_content() {
        return is_show_lead_content;
    }

    public void setIs_show_lead_content(int is_show_lead_content) {
        this.is_show_lead_content = is_show_lead_content;
    }

    public String getLead_content_url() {
        return lead_content_url;
    }

    public void setLead_content_url(String lead_content_url) {
        this.lead_content_url = lead_content_url;
    }

    public int getIge_prefail() {
        return ige_prefail;
    }

    public void setIge_prefail(int ige_prefail) {
        this.ige_prefail = ige_prefail;
    }

    /**
     * Falls back to "0" for both null and empty: scenes null gives "0", "" gives "0", "3" gives
     * "3"; callers never see null from this getter.
     */
    public String getScenes() {
        return TextUtils.isEmpty(scenes) ? "0" : scenes;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    /**
     * Same fallback pattern as getScenes but with the two-character default "00": null or "" gives
     * "00", while "7" is returned as "7" without padding.
     */
    public String getLevel() {
        return TextUtils.isEmpty(level) ? "00" : level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Declared after the accessors that use them, which Java allows; both start null, so only the
     * two getters above hide that.
     */
    private String scenes;
    private String level;

    public int getAb_flag() {
        return ab_flag;
    }

    public void setAb_flag(int ab_flag) {
        this.ab_flag = ab_flag;
    }

    /**
     * Returns the Object stored by setAbClickUrl unchanged; callers must cast it to whatever type
     * they stored.
     */
    public Object getAbClickUrl() {
        return adUrlModel;
    }

    public void setAbClickUrl(Object adUrlModel) {
        this.adUrlModel = adUrlModel;
    }

    public String getAbClickTaskJson() {
        return abClickTaskJson;
    }

    public void setAbClickTaskJson(String abClickTaskJson) {
        this.abClickTaskJson = abClickTaskJson;
    }

    /**
     * Starts true, so an offer counts as rewarded unless setRewarded(false) is called.
     */
    private boolean isRewarded = true;

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }


    public int getRecoverlist_oops() {
        return recoverlist_oops;
    }

    public void setRecoverlist_oops(int recoverlist_oops) {
        this.recoverlist_oops = recoverlist_oops;
    }

    public int getRecoverlist_re_en() {
        return recoverlist_re_en;
    }

    public void setRecoverlist_re_en(int recoverlist_re_en) {
        this.recoverlist_re_en = recoverlist_re_en;
    }

    public int getRecoverlist_endcard() {
        return recoverlist_endcard;
    }

    public void setRecoverlist_endcard(int recoverlist_endcard) {
        this.recoverlist_endcard = recoverlist_endcard;
    }

    public int getAverage_playtime() {
        return average_playtime;
    }

    public void setAverage_playtime(int average_playtime) {
        this.average_playtime = average_playtime;
    }

    public int getRecover_flag() {
        return recover_flag;
    }

    public void setRecover_flag(int recover_flag) {
        this.recover_flag = recover_flag;
    }

    /**
     * Starts false, as declared beside the other recovery fields below.
     */
    public boolean isShowRecoverList() {
        return isShowRecoverList;
    }

    public void setShowRecoverList(boolean showRecoverList) {
        isShowRecoverList = showRecoverList;
    }

    public int getReCoverListType() {
        return reCoverListType;
    }

    public void setReCoverListType(int recoverListType) {
        this.reCoverListType = recoverListType;
    }

    /**
     * All recovery ints start at 0 and are stored and returned unchanged by their accessors.
     */
    private int recoverlist_oops;
    private int recoverlist_re_en;
    private int recoverlist_endcard;
    private int average_playtime;
    private int recover_flag;
    // recovery related
    private boolean isShowRecoverList = false;
    private int reCoverListType;

    public String getIge_leadvideo_offline_url() {
        return ige_leadvideo_offline_url;
    }

    public void setIge_leadvideo_offline_url(String ige_leadvideo_offline_url) {
        this.ige_leadvideo_offline_url = ige_leadvideo_offline_url;
    }

    public String getIge_leadvideo_md5() {
        return ige_leadvideo_md5;
    }

    public void setIge_leadvideo_md5(String ige_leadvideo_md5) {
        this.ige_leadvideo_md5 = ige_leadvideo_md5;
    }

    public void setCom_if_show(String com_if_show) {
        this.com_if_show = com_if_show;
    }

    public String getCom_if_show() {
        return com_if_show;
    }

    /**
     * Declared after its accessors and starts null; stored exactly as set.
     */
    private String com_if_show;

    public String getIge_leadvideo_filesize() {
        return ige_leadvideo_filesize;
    }

    public void setIge_leadvideo_filesize(String ige_leadvideo_filesize) {
        this.ige_leadvideo_filesize = ige_leadvideo_filesize;
    }

    public String getIge_leadvideo_online_url() {
        return ige_leadvideo_online_url;
    }

    public void setIge_leadvideo_online_url(String ige_leadvideo_online_url) {
        this.ige_leadvideo_online_url = ige_leadvideo_online_url;
    }

    public String getIge_switch_scene() {
        return ige_switch_scene;
    }

    public void setIge_switch_scene(String ige_switch_scene) {
        this.ige_switch_scene = ige_switch_scene;
    }

    public String getIge_average_playtime() {
        return ige_average_playtime;
    }

    public void setIge_average_playtime(String ige_average_playtime) {
        this.ige_average_playtime = ige_average_playtime;
    }

    public int getIge_leadvideo_flag() {
        return ige_leadvideo_flag;
    }

    public void setIge_leadvideo_flag(int ige_leadvideo_flag) {
        this.ige_leadvideo_flag = ige_leadvideo_flag;
    }

    public String getIge_small_cover() {
        return ige_small_cover;
    }

    public void setIge_small_cover(String ige_small_cover) {
        this.ige_small_cover = ige_small_cover;
    }

    public ArrayList<Comment> getCommentBeanArrayList() {
        return commentBeanArrayList;
    }

    public void setCommentBeanArrayList(ArrayList<Comment> commentBeanArrayList) {
        this.commentBeanArrayList = commentBeanArrayList;
    }

    /**
     * Package-private, so classes in this package can read or replace it directly, bypassing the
     * accessors; serializing an Offer with a non-null list needs Comment to be serializable as
     * well.
     */
    ArrayList<Comment> commentBeanArrayList;

    /**
     * Leaves every field at its declared initializer: offerType is OFFER_TYPE_UNKNOW and
     * resourceUrl, campaignid and version are null until set.
     */
    public Offer() {
    }

    /**
     * Only url is passed through resolveUrl; version, md5, onlineUrl and creativeid are stored as
     * given, and iveType becomes offerType directly.
     */
    public Offer(String campaignid, String url, String version, String md5, int iveType, String onlineUrl,
                 String creativeid) {
        // Resolution happens once, here, using the AdSdkController state at construction time; a
        // relative url passed in before the config is ready stays relative.
        this.resourceUrl = resolveUrl(url);
        this.version = version;
        this.campaignid = campaignid;
        this.mdfive = md5;
        this.onlineUrl = onlineUrl;
        this.creativeid = creativeid;
        try {
            this.offerType = iveType;
        } catch (Exception e) {
            this.offerType = OFFER_TYPE_UNKNOW;
        }
    }

    /**
     * Prefixes a relative path with the configured domain, if one is available.
     */
    private String resolveUrl(String originUrl) {
        // Null and empty input both come back as "", so every field set through this method ends
        // up "" rather than null.
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }

        // Anything starting with "http", which includes "https", is taken as absolute and returned
        // untouched.
        if (originUrl.startsWith("http")) {
            return originUrl;
        } else {
            // If the config is not ready, the relative path falls through and is returned
            // unchanged; nothing re-runs this later.
            if (AdSdkController.getInstance().isConfigReady()) {
                String domainStr = AdSdkController.getInstance().getResourceBaseUrl();
                // An empty base URL is treated like a missing config and also falls through to
                // return the path as is.
                if (!TextUtils.isEmpty(domainStr)) {
                    // Joins base and path with exactly one slash added when needed: base "B/" with
                    // path "x.mp4" gives "B/x.mp4", and base "B" with the same path also gives
                    // "B/x.mp4".
                    return domainStr.endsWith("/") ? (domainStr + originUrl)
                            : (domainStr + "/" + originUrl);
                }
            }
        }
        return originUrl;
    }

    /**
     * Collapses ori to two values: 0 stays 0, and every other value, such as 2 or -1, becomes 1.
     */
    public int getOriType() {
        if (ori == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public int getIf_show_endcard() {
        return if_show_endcard;
    }

    public void setIf_show_endcard(int if_show_endcard) {
        this.if_show_endcard = if_show_endcard;
    }

    public int getIgeVideoType() {
        return igeVideoType;
    }

    public void setIgeVideoType(int igeVideoType) {
        this.igeVideoType = igeVideoType;
    }

    public String getIgeOnlineUrl() {
        return igeOnlineUrl;
    }

    public void setIgeOnlineUrl(String igeOnlineUrl) {
        // Stored after resolveUrl, so null becomes "" and a relative path gains the base URL only
        // if the config is ready now.
        this.igeOnlineUrl = resolveUrl(igeOnlineUrl);
    }

    public String getIgeOfflineUrl() {
        return igeOfflineUrl;
    }

    public void setIgeOfflineUrl(String igeOfflineUrl) {
        // Resolved the same way as setIgeOnlineUrl.
        this.igeOfflineUrl = resolveUrl(igeOfflineUrl);
    }

    public String getIgeVideoCoverUrl() {
        return igeVideoCoverUrl;
    }

    public void setIgeVideoCoverUrl(String igeVideoCoverUrl) {
        // Resolved the same way as setIgeOnlineUrl.
        this.igeVideoCoverUrl = resolveUrl(igeVideoCoverUrl);
    }

    public String getIgeLandscapeOffmd5() {
        return igeLandscapeOffmd5;
    }

    public void setIgeLandscapeOffmd5(String igeLandscapeOffmd5) {
        this.igeLandscapeOffmd5 = igeLandscapeOffmd5;
    }

    public String getIgeLandscapeFilesize() {
        return igeLandscapeFilesize;
    }

    public void setIgeLandscapeFilesize(String igeLandscapeFilesize) {
        this.igeLandscapeFilesize = igeLandscapeFilesize;
    }

    public ArrayList<Offer> getIgeVideoList() {
        return igeVideoList;
    }

    public void setIgeVideoList(ArrayList<Offer> igeVideoList) {
        // Keeps the caller's list object itself, so later changes to that list show through
        // getIgeVideoList.
        this.igeVideoList = igeVideoList;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getFinal_url() {
        return final_url;
    }

    public void setFinal_url(String final_url) {
        this.final_url = final_url;
    }

    public String getAppstore_url() {
        return appstore_url;
    }

    public void setAppstore_url(String appstore_url) {
        this.appstore_url = appstore_url;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getPlayicon_type() {
        return playicon_type;
    }

    public void setPlayicon_type(String playicon_type) {
        this.playicon_type = playicon_type;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        // Stored raw, with no resolveUrl step, unlike the constructor's url argument.
        this.onlineUrl = onlineUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        // Stored raw: unlike the constructor, which resolves url into resourceUrl, this setter
        // does not prefix a relative path.
        this.resourceUrl = resourceUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Ad downloads version.
    private String version;

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getMdfive() {
        return mdfive;
    }

    public void setMdfive(String mdfive) {
        this.mdfive = mdfive;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        // Overwrites the value chosen at construction; any int is accepted, including values
        // outside the declared constants.
        this.offerType = offerType;
    }

    public String getCreativeid() {
        return creativeid;
    }

    public void setCreativeid(String creativeid) {
        this.creativeid = creativeid;
    }

    /**
     * Returns ivePkgName, the only access path to that field.
     */
    public String getAdPkg() {
        return ivePkgName;
    }

    public void setAdPkg(String adPkg) {
        this.ivePkgName = adPkg;
    }

    public String getAdCountry() {
        return adCountry;
    }

    public void setAdCountry(String adCountry) {
        this.adCountry = adCountry;
    }

    public String getAdImpressionUrl() {
        return adImpressionUrl;
    }

    public void setAdImpressionUrl(String adImpressionUrl) {
        // Resolved through resolveUrl, so null becomes "" and relative paths may gain the base
        // URL.
        this.adImpressionUrl = resolveUrl(adImpressionUrl);
    }

    public String getAdClickUrl() {
        return adClickUrl;
    }

    public void setAdClickUrl(String adClickUrl) {
        // Resolved the same way as setAdImpressionUrl.
        this.adClickUrl = resolveUrl(adClickUrl);
    }

    public int getClickUrlType() {
        return clickUrlType;
    }

    public void setClickUrlType(int clickUrlType) {
        this.clickUrlType = clickUrlType;
    }

    public String getAdCurrencyAmount() {
        return adCurrencyAmount;
    }

    public void setAdCurrencyAmount(String adCurrencyAmount) {
        this.adCurrencyAmount = adCurrencyAmount;
    }

    public String getAdCurrencyUnit() {
        return adCurrencyUnit;
    }

    public void setAdCurrencyUnit(String adCurrencyUnit) {
        this.adCurrencyUnit = adCurrencyUnit;
    }

    public String getWallIcon() {
        return wallIcon;
    }

    public void setWallIcon(String wallIcon) {
        // Resolved through resolveUrl, while setWallIconName below stores its value raw.
        this.wallIcon = resolveUrl(wallIcon);
    }

    public String getWallIconName() {
        return wallIconName;
    }

    public void setWallIconName(String wallIconName) {
        this.wallIconName = wallIconName;
    }

    public String getWallTitle() {
        return wallTitle;
    }

    public void setWallTitle(String wallTitle) {
        this.wallTitle = wallTitle;
    }

    public String getEndcardDes() {
        return endcardDes;
    }

    public void setEndcardDes(String endcardDes) {
        this.endcardDes = endcardDes;
    }

    public String getWallTips() {
        return wallTips;
    }

    public void setWallTips(String wallTips) {
        this.wallTips = wallTips;
    }

    public String getWallRate() {
        return wallRate;
    }

    public void setWallRate(String wallRate) {
        this.wallRate = wallRate;
    }

    public String getWallDownloads() {
        return wallDownloads;
    }

    public void setWallDownloads(String wallDownloads) {
        this.wallDownloads = wallDownloads;
    }

    public String getEndDownBtnText() {
        return endDownBtnText;
    }

    public void setEndDownBtnText(String endDownBtnText) {
        this.endDownBtnText = endDownBtnText;
    }

    public String getEndDownBtnBgColor() {
        return endDownBtnBgColor;
    }

    public void setEndDownBtnBgColor(String endDownBtnBgColor) {
        this.endDownBtnBgColor = endDownBtnBgColor;
    }

    public String getEndDownBtnEdgeColor() {
        return endDownBtnEdgeColor;
    }

    public void setEndDownBtnEdgeColor(String endDownBtnEdgeColor) {
        this.endDownBtnEdgeColor = endDownBtnEdgeColor;
    }

    public String getWallCover() {
        return wallCover;
    }

    public void setWallCover(String wallCover) {
        // Resolved through resolveUrl like the other wall image setter.
        this.wallCover = resolveUrl(wallCover);
    }

    public int getPaidCountTime() {
        return paidCountTime;
    }

    public void setPaidCountTime(int paidCountTime) {
        this.paidCountTime = paidCountTime;
    }

    /**
     * Reads the trialTime field despite the different spelling in the method name.
     */
    public int getTrailTime() {
        return trialTime;
    }

    public void setTrailTime(int trailTime) {
        this.trialTime = trailTime;
    }

    public boolean isIveIsRewardedByTimeOut() {
        return iveIsRewardedByTimeOut;
    }

    public void setIveIsRewardedByTimeOut(boolean iveIsRewardedByTimeOut) {
        this.iveIsRewardedByTimeOut = iveIsRewardedByTimeOut;
    }

    public boolean isIveIsRewardedByLastState() {
        return iveIsRewardedByLastState;
    }

    public void setIveIsRewardedByLastState(boolean iveIsRewardedByLastState) {
        this.iveIsRewardedByLastState = iveIsRewardedByLastState;
    }

    public int getIvePaidCount() {
        return ivePaidCount;
    }

    public void setIvePaidCount(int ivePaidCount) {
        this.ivePaidCount = ivePaidCount;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }

    public void setEndcardUrl(String endcardUrl) {
        // Stored raw; unlike the wall and icon image setters, it is not passed through resolveUrl.
        this.endcardUrl = endcardUrl;
    }

    public String getEndcardId() {
        return endcardId;
    }

    public void setEndcardId(String endcardId) {
        this.endcardId = endcardId;
    }

    public String getEndcardMd5() {
        return endcardMd5;
    }

    public void setEndcardMd5(String endcardMd5) {
        this.endcardMd5 = endcardMd5;
    }

    public String getEndDownBtnTextColor() {
        return endDownBtnTextColor;
    }

    public void setEndDownBtnTextColor(String endDownBtnTextColor) {
        this.endDownBtnTextColor = endDownBtnTextColor;
    }

    public String getEndShopPic() {
        return endShopPic;
    }

    public void setEndShopPic(String endshopPiC) {
        this.endShopPic = endshopPiC;
    }

    public String getOfferid() {
        return offerid;
    }

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        // Resolved through resolveUrl, so an empty or null icon becomes "".
        this.iconUrl = resolveUrl(iconUrl);
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getIgeAddParams() {
        return igeAddParams;
    }

    public void setIgeAddParams(String igeAddParams) {
        this.igeAddParams = igeAddParams;
    }

    public String getPlayiconObj() {
        return playiconObj;
    }

    public void setPlayiconObj(String playiconObj) {
        // Stored exactly as given, with no parsing of its content.
        this.playiconObj = playiconObj;
    }

    public String getPlayicon_h5() {
        return playicon_h5;
    }

    public void setPlayicon_h5(String playicon_h5) {
        this.playicon_h5 = playicon_h5;
    }

    public String getPlayicon_version() {
        return playicon_version;
    }

    public void setPlayicon_version(String playicon_version) {
        this.playicon_version = playicon_version;
    }

    public String getPlayicon_md5() {
        return playicon_md5;
    }

    public void setPlayicon_md5(String playicon_md5) {
        this.playicon_md5 = playicon_md5;
    }

    public String getPlayicon_h5_localPath() {
        return playicon_h5_localPath;
    }

    public void setPlayicon_h5_localPath(String playicon_h5_localPath) {
        this.playicon_h5_localPath = playicon_h5_localPath;
    }

    public String getPlayicon_video() {
        return playicon_video;
    }

    public void setPlayicon_video(String playicon_video) {
        this.playicon_video = playicon_video;
    }

    public String getPlayicon_w() {
        return playicon_w;
    }

    public void setPlayicon_w(String playicon_w) {
        this.playicon_w = playicon_w;
    }

    public String getPlayicon_h() {
        return playicon_h;
    }

    public void setPlayicon_h(String playicon_h) {
        this.playicon_h = playicon_h;
    }

    public String getPlayicon_angle() {
        return playicon_angle;
    }

    public void setPlayicon_angle(String playicon_angle) {
        this.playicon_angle = playicon_angle;
    }

    public String getPlayicon_button_color() {
        return playicon_button_color;
    }

    public void setPlayicon_button_color(String playicon_button_color) {
        this.playicon_button_color = playicon_button_color;
    }

    public String getPlayicon_text_color() {
        return playicon_text_color;
    }

    public void setPlayicon_text_color(String playicon_text_color) {
        this.playicon_text_color = playicon_text_color;
    }

    public String getPlayicon_button_text() {
        return playicon_button_text;
    }

    public void setPlayicon_button_text(String playicon_button_text) {
        this.playicon_button_text = playicon_button_text;
    }

    public String getPlayicon_banner_text() {
        return playicon_banner_text;
    }

    public void setPlayicon_banner_text(String playicon_banner_text) {
        this.playicon_banner_text = playicon_banner_text;
    }

    public String getPlayicon_if_close() {
        return playicon_if_close;
    }

    public void setPlayicon_if_close(String playicon_if_close) {
        this.playicon_if_close = playicon_if_close;
    }

    public String getPlayicon_close_delaytime() {
        return playicon_close_delaytime;
    }

    public void setPlayicon_close_delaytime(String playicon_close_delaytime) {
        this.playicon_close_delaytime = playicon_close_delaytime;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppname_color() {
        return appname_color;
    }

    public void setAppname_color(String appname_color) {
        this.appname_color = appname_color;
    }

    public String getPlayicon_video_localPath() {
        return playicon_video_localPath;
    }

    public void setPlayicon_video_localPath(String playicon_video_localPath) {
        // Stored as given; this class does not check that the path exists.
        this.playicon_video_localPath = playicon_video_localPath;
    }

    public String getNewSessionId() {
        return newSessionId;
    }

    public void setNewSessionId(String newSessionId) {
        this.newSessionId = newSessionId;
    }

    public void setCommentAvatarUrl(String commentAvatarUrl) {
        this.commentAvatarUrl = commentAvatarUrl;
    }

    public String getCommentAvatarUrl() {
        return commentAvatarUrl;
    }

    private String commentAvatarUrl;

    /**
     * Held separately from newSessionId; nothing in this class derives one from the other.
     */
    public String getSessionIdBeforeAppendScenesAndLevel() {
        return sessionIdBeforeAppendScenesAndLevel;
    }

    public void setSessionIdBeforeAppendScenesAndLevel(String sessionIdBeforeAppendScenesAndLevel) {
        this.sessionIdBeforeAppendScenesAndLevel = sessionIdBeforeAppendScenesAndLevel;
    }

    private String sessionIdBeforeAppendScenesAndLevel;
    /**
     * Further type values, 5 and 6, alongside 1 to 4 and -1 above; they do not collide with the
     * other offerType constants.
     */
    public static final int OFFER_TYPE_IGE_HEADVIDEO = 5;
    public static final int OFFER_TYPE_IGE_RECOVERVIDEO = 6;
    /**
     * Declared last but used by getAdCountry/setAdCountry above; starts null and is stored as
     * given.
     */
    private String adCountry;
}
