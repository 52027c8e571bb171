/*
 * Wraps one Offer and its downloaded CacheResource, and decides whether and how that offer is
 * shown. isAvailable needs two things: the offer must not be capped for the day, and the cached
 * file for its offer type must exist on disk. show checks either the capping rules or the
 * placement timeout, then sets a session id and the reward and recover-list flags on the offer. It
 * pauses downloads and hands off to the HTML container, the video container or H5Setup, depending
 * on the offer type. Each completed show raises showCount, and reaching maxAdsPerDay moves state
 * to CAPPED_PER_DAY, which makes isAvailable false from then on.
 */
package com.fennora.sdk.offer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.download.queue.DownloadManager;
import com.fennora.sdk.listener.MttiReporter;
import com.fennora.sdk.model.CacheResource;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.jsinterface.IgeStartListener;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.H5Setup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AdOffer {

    public String label;
    public int position;
    protected Offer offer;
    protected CacheResource cacheResource;
    /**
     * Per-day show limit; the default of 99 stays when the constructor receives a non-positive
     * value.
     */
    private int maxAdsPerDay = 99;

    private boolean ready = false;
    private boolean paused = false;
    /**
     * Raised once per show that gets past the early returns, and compared with maxAdsPerDay at the
     * end of show.
     */
    public int showCount = 0;
    /**
     * Stamped in show just before launch and passed to whichever container opens the ad.
     */
    private long clickTime = 0;
    /**
     * Numeric codes are fixed per constant and not contiguous; CAPPED_PER_DAY carries 9.
     */
    public enum OfferState {
        NOT_INITIATED(0),
        INIT_FAILED(1),
        INITIATED(2),
        AVAILABLE(3),
        NOT_AVAILABLE(4),
        UNZIP_FAIL(5),
        CAPPED_PER_DAY(9);

        private int mValue;
        OfferState (int mValue){
            this.mValue = mValue;
        }
        public int getValue(){
            return  mValue;
        }
    }

    public OfferState state;

    /**
     * For example, an argument of 0 or -3 keeps the default of 99 and only logs the bad value.
     */
    public AdOffer( int maxAdsPerDay) {
        state = OfferState.NOT_INITIATED;
        if(maxAdsPerDay>0){
            this.maxAdsPerDay = maxAdsPerDay;
        }else {
            SenLogger.d("OfferSmash", "mMaxAdsPerDay is INVALID ="+maxAdsPerDay);
        }
    }

    /**
     * Becomes true only through setState(CAPPED_PER_DAY), which show calls once showCount reaches
     * maxAdsPerDay.
     */
    public boolean isCappedPerDay() {
        return state == OfferState.CAPPED_PER_DAY;
    }


    // available when not capped and the cached resource for the offer type exists on disk
    public boolean isAvailable() {
        boolean available = false;
        String path = "";
        // Type 1 strips ".zip" from the archive path and appends "/index.html", so "x/ad.zip"
        // becomes "x/ad/index.html". Types 2 and 4 use the cache path as is. Type 3 uses it only
        // when igeVideoType is 1, and any other type leaves path empty so available stays false.
        if(cacheResource!=null&&offer!=null){
            if(offer.getOfferType()==1){
                path = cacheResource.getCachePath().replace(".zip", "") + "/index.html";
            }else if(offer.getOfferType() == 2){
                path = cacheResource.getCachePath();
            }else if(offer.getOfferType() == 4){
                path = cacheResource.getCachePath();
            }
            else if(offer.getOfferType() == 3){
                if(offer.getIgeVideoType() == 1){
                    path = cacheResource.getCachePath();
                }
            }

            if (!TextUtils.isEmpty(path)) {
                available = new File(path).exists();
            }
        }
        SenLogger.d("available", "mMaxAdsPerDay is !isCappedPerDay() ="+!isCappedPerDay()+" available: "+available);
        // Both conditions must hold, so a capped offer reports unavailable even when its files are
        // on disk.
        return !isCappedPerDay()&&available;
    }

    /**
     * Ignores all three arguments and only raises the in-memory show counter.
     */
    private void recordShow(Context context, String posid, boolean isNativeAd) {
        showCount += 1;
    }

    /**
     * Requires offer to be set, since it is dereferenced without a null check. An early return
     * from the cap or timeout check leaves the session id, flags and showCount untouched.
     */
    public void show(final Context context, final String placementId,final boolean isNativeAd,
                     String ck, int pointX, int pointY, int slotid, int showType, final int reCoverListType,
                     ArrayList<AdOffer> reCoverOfferList) {

        String sessionId;

        if(isNativeAd){
            // Native ads are capped through CappingManager, keyed by campaign id against
            // maxAdsPerDay; any status other than NOT_CAPPED aborts the show.
            CappingManager.CappingStatus capped = CappingManager.checkOfferCapping(context, offer.getCampaignid()+"", getMaxAdsPerDay());
            if (capped != CappingManager.CappingStatus.NOT_CAPPED) {
                SenLogger.e("OfferSmash", "Ad "+offer.getCampaignid()+" is OVER CAP LIMIT! max="+getMaxAdsPerDay());
                return;
            }
        }else {
            if (AdSdkController.getInstance().isConfigReady() && !isNativeAd){
                // Non-native shows are refused once the placement's timeout timestamp is earlier
                // than now. This check is skipped entirely while the SDK config is not ready.
                if(AdSdkController.getInstance().getPlacementTimeOut(placementId)<System.currentTimeMillis()){
                    SenLogger.e("OfferSmash", "placementId "+placementId+" is Time Over! ");
                    return;
                }
            }
        }

        // An existing session id is reused, so repeated shows of the same offer share it.
        // Otherwise it is a random UUID with scenes and level appended, and the bare UUID is
        // stored separately first.
        if(TextUtils.isEmpty(offer.getNewSessionId())){
            String uuid = UUID.randomUUID().toString();
            offer.setSessionIdBeforeAppendScenesAndLevel(uuid);
            uuid+=offer.getScenes();
            uuid+=offer.getLevel();
            offer.setNewSessionId(uuid);

            sessionId = uuid;
        }else {
            sessionId = offer.getNewSessionId();
        }
        AdSdkController.getInstance().sessionId = sessionId;

        // Sets a static field on the reporter, so it reflects the most recently shown offer's
        // package.
        MttiReporter.reportAppId = offer.getPkg_name();

        // Resets the offer's AB flag, click URL and click task before launching.
        clearAbState(context, showType, sessionId, placementId);

        SenLogger.d("OfferSmash","   newSessionId   "+sessionId +"  getReq_id  "+offer.getReq_id());

        clickTime = System.currentTimeMillis();
        SenLogger.d(" jdoe ", " click time  " + clickTime);
        // The campaign id is saved for every non-native show and also for native shows of offer
        // type 4.
        if(!isNativeAd || offer.getOfferType()== 4){
            AdSdkController.getInstance().saveShowCampaignId(context,offer.getCampaignid());
            SenLogger.d("OfferSmash" , "   saveShowCampaignIds  "+offer.getCampaignid()+" " );
        }

        if(isNativeAd){
            EventTracker.getInstance(context).reportShow(placementId,ImpressionDataBuilder.getShowUuid(context, showType, placementId),sessionId);
        }


        // When the caller passes no recover list, one is built from the controller's helper for
        // this offer.
        if(reCoverOfferList == null ){
            reCoverOfferList = AdSdkController.getInstance().adHelper.filterRecoverOffers(offer);
        }

        // Show types 2, 3 and 4 are unrewarded and all others are rewarded, but the branch below
        // can still clear the reward.
        if(showType == 3){
            offer.setRewarded(false);
        }else if(showType == 2) {
            offer.setRewarded(false);
        }else if(showType == 4) {
            offer.setRewarded(false);
        }else {
            offer.setRewarded(true);
        }

        int showRecoverListCount = 1;
        if(AdSdkController.getInstance().isConfigReady()){
            showRecoverListCount = AdSdkController.getInstance().getSdkConfig().getSettings().getRecoverListMinSize();
        }

        // Only reCoverListType 1 keeps the reward decision above, and any other value forces
        // rewarded to false. In both branches the recover list is shown only when it has at least
        // the configured minimum entries, or 1 before config is ready. For example, a minimum of 3
        // and a list of 2 gives false.
        if (reCoverListType == 1) {
            offer.setReCoverListType(reCoverListType);
            if (reCoverOfferList != null && reCoverOfferList.size()>=showRecoverListCount) {
                offer.setShowRecoverList(true);
            }else {
                offer.setShowRecoverList(false);
            }
        }else {
            offer.setRewarded(false);
            offer.setReCoverListType(reCoverListType);
            if (reCoverOfferList != null && reCoverOfferList.size()>=showRecoverListCount) {
                offer.setShowRecoverList(true);
            }else {
                offer.setShowRecoverList(false);
            }
        }


        // Type 3 is passed to the containers as 1, and rewarded stays false. The onPlayIconEvent
        // call below also sees 1 here.
        if(showType==3){
            showType = 1;
            offer.setRewarded(false);
        }
        final int finalShowType = showType;

        SenLogger.d("DataBaseStorage" ,"click offer pauseAll down== ");
        // All queued downloads are paused before the ad opens.
        DownloadManager.getInstance().pauseAll();

        recordShow(context, placementId, isNativeAd);

        if(offer.getOfferType()==1){
            String indexUrl;
            // Uses the local file URL only when isAvailable passes, so an offer that is capped or
            // missing its files falls back to the online URL.
            if(cacheResource!=null && isAvailable()){
                indexUrl = cacheResource.getCachePath().replace(".zip", "") + "/index.html";
                SenLogger.d("OfferSmash", "IVE offline indexUrl="+indexUrl);
                indexUrl = "file:///"+indexUrl;
            }else {
                indexUrl = offer.getOnlineUrl();
                SenLogger.d("OfferSmash", "IVE online indexUrl="+indexUrl);
            }
            WebViewContainerActivity.startIveContainer(context, placementId, indexUrl,
                    offer, ck, pointX, pointY, slotid, finalShowType, clickTime, reCoverOfferList);

        } else if(offer.getOfferType()==2){
            String indexUrl;
            if(cacheResource!=null && isAvailable()){
                indexUrl = cacheResource.getCachePath();
                SenLogger.d("OfferSmash", "Video offline indexUrl="+indexUrl);
                indexUrl = "file:///"+indexUrl;
            }else {
                SenLogger.d("OfferSmash", "cacheResouceBean="+(cacheResource == null));
                indexUrl = offer.getOnlineUrl();
                SenLogger.d("OfferSmash", "VIDEO online indexUrl="+indexUrl);
            }
            WebViewContainerActivity.startVideoContainer(context, placementId, indexUrl,
                    offer, ck, pointX,pointY,slotid,finalShowType,-1,clickTime, reCoverOfferList);

        } else if(offer.getOfferType()==3 || offer.getOfferType()==4){
            // Types 3 and 4 launch through H5Setup, with refMap carrying the display fields,
            // endcard settings and click context under string keys.
            String adPkg = offer.getAdPkg();
            String ige_url_download = AdSdkController.getInstance().getSdkConfig().getSettings().getPrivacyUrl();
            HashMap<String,Object> refMap = new HashMap<String, Object>();

            refMap.put("showType",finalShowType);
            refMap.put("gameName",offer.getWallTitle());
            refMap.put("gameInfo",offer.getEndcardDes());
            refMap.put("iconUrl",offer.getWallIcon());
            refMap.put("gameScore",offer.getWallRate());
            refMap.put("coverUrl",offer.getWallCover());
            refMap.put("wallDownloads",offer.getWallDownloads());
            refMap.put("clickUrl", offer.getAdClickUrl());
            refMap.put("placementId", placementId);

            // Keeps "Download" if reading the configured button text throws.
            String installText = "Download";
            try {
                installText = AdSdkController.getInstance().getSdkConfig().getSettings().getDownloadButtonText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            refMap.put("gameDownStr",installText);
            refMap.put("appstore_url",offer.getAppstore_url());
            refMap.put("paidCountTime",offer.getPaidCountTime());
            refMap.put("campaignid",offer.getCampaignid());
            refMap.put("offerid",offer.getOfferid());
            refMap.put("sessionid",offer.getNewSessionId());
            refMap.put("old_sessionid",offer.getReq_id());
            refMap.put("amount", offer.getAdCurrencyAmount());
            refMap.put("unit", offer.getAdCurrencyUnit());
            refMap.put("amountUrl", "");
            String ce_show_user = AdSdkController.getInstance().getSdkConfig().getSettings().getTransBgColor();
            // Falls back to a fixed mask colour when none is configured. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if(TextUtils.isEmpty(ce_show_user)){
                ce_show_user = "#FFCD00";
            }
            refMap.put("mask", Color.parseColor(ce_show_user));
            refMap.put("privacyUrl", ige_url_download);
            refMap.put("pointx", pointX);
            refMap.put("pointy", pointY);
            refMap.put("gaid", CommonParams.getInstance().getValue("gaid"));
            refMap.put("webviewVersion", CommonParams.getInstance().getValue("webview_version"));

            //endcard参数
            refMap.put("key_enddownbtntext",offer.getEndDownBtnText());
            refMap.put("key_enddownbtnbgcolor",offer.getEndDownBtnBgColor());
            refMap.put("key_endshoppic",offer.getEndShopPic());
            refMap.put("key_enddownbtntextcolor",offer.getEndDownBtnTextColor());
            refMap.put("key_enddownbtnedgecolor",offer.getEndDownBtnEdgeColor());

            refMap.put("key_endcardurl",offer.getEndcardUrl());
            refMap.put("key_endcardid",offer.getEndcardId());
            refMap.put("key_endcardmd5",offer.getEndcardMd5());

            refMap.put("ige_add_params",offer.getIgeAddParams());
            refMap.put("onlineUrl",offer.getOnlineUrl());
            refMap.put("amountIcon",ck);
            refMap.put("pointx",pointX);
            refMap.put("pointy",pointY);
            refMap.put("video_type",1);

            refMap.put("clickTime",clickTime);

            int rate = offer.getOriType();

            H5Setup.launch(context,adPkg,slotid,offer,rate,"SEN",offer.getTrailTime()+"",
                    new IgeStartListener(context,placementId,offer,finalShowType, 1),
                    refMap, reCoverOfferList);
        }

        // This reads back the reCoverListType just stored on the offer, so it follows the
        // reCoverListType argument.
        if(offer.getReCoverListType()==1){
            AdSdkController.getInstance().onPlayIconEvent(placementId,showType);
        }

        // The cap is checked after launch. With a limit of 3, the third show sets CAPPED_PER_DAY,
        // and isAvailable returns false from then on.
        if (showCount >= maxAdsPerDay) {
            setState(OfferState.CAPPED_PER_DAY);
        }
    }

    /**
     * Uses only the offer; the context, show type, session and placement arguments are not read.
     */
    public void clearAbState(final Context context, int showType, String sessionId, String placementId) {
        offer.setAb_flag(0);
        offer.setAbClickUrl(null);
        offer.setAbClickTaskJson("");
    }

    public String getLabel() {
        return label;
    }

    public int getMaxAdsPerDay() {
        return maxAdsPerDay;
    }

    public  int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Synchronized so state changes are serialized; setting the current state again returns
     * without logging.
     */
    public synchronized void setState(OfferState nextState) {
        if(state == nextState) {
            return;
        }
        state = nextState;
        SenLogger.d("OfferSmash", "Smart Loading - "+label+" state changed to "+nextState.toString());
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public CacheResource getCacheResource() {
        return cacheResource;
    }

    public void setCacheResource(CacheResource cacheResource) {
        this.cacheResource = cacheResource;
    }
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
