/*
 * Keeps per-placement lists of ad offers and downloads their media in advance, so placements can
 * be shown from local files. Each load method runs a task that fetches offers through
 * AdSdkController, records them in DataBaseStorage, wraps them as AdOffer beans and stores them in
 * the shared maps. The task then queues covers, endcards, lead content and videos on four download
 * queues. Download callbacks write a CacheResource status row and call cacheListener, which
 * updates bean states and can publish a bean into the static readyOffers map. Availability, show
 * and click methods then read and consume readyOffers and showingOffers. init must run first,
 * since everything else uses the context it stores.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.download.UrlUtils;
import com.fennora.sdk.download.queue.DownloadCallback;
import com.fennora.sdk.download.queue.DownloadManager;
import com.fennora.sdk.download.queue.DownloadRequest;
import com.fennora.sdk.download.queue.IgeVideoDownloader;
import com.fennora.sdk.download.queue.LeadDownloader;
import com.fennora.sdk.download.queue.RequestHeaders;
import com.fennora.sdk.download.queue.ZipDownloader;
import com.fennora.sdk.environment.NetworkStateReceiver;
import com.fennora.sdk.environment.NetworkUtils;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.BgameAdListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.AppwallAnimation;
import com.fennora.sdk.model.CacheEndcardBean;
import com.fennora.sdk.model.CacheLeadContentBean;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.model.CacheResource;
import com.fennora.sdk.model.Comment;
import com.fennora.sdk.model.LoadingVideo;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.view.ShowFlags;
import com.fennora.sdk.utils.DeviceInfo;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.FileChecker;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.MessageBuilder;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.ThrottledClickListener;
import com.fennora.sdk.utils.ZipUtils;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Connectivity changes arrive through onNetworkStateChanged, which queues missing resources again
 * on wifi and pauses the download queues on any other network or when offline.
 */
public class OfferManager implements NetworkStateReceiver.NetworkStateListener {
    private RewardedAdListener rewardedAdListener;
    private InterstitialAdListener interstitialAdListener;
    private AdWallListener adWallListener;
    /**
     * Static so that static download callbacks in this class, such as the one built in
     * downloadPlayIconH5, can notify it. Setting it through any instance replaces it for every
     * instance.
     */
    private static PlayIconAdListener playIconAdListener;
    private BgameAdListener bgameAdListener;
    /**
     * Created and registered once by init; the null check there stops a second init call from
     * registering a second receiver.
     */
    private NetworkStateReceiver networkReceiver;
    private HandlerThread handlerThread = null;
    /**
     * Bound to handlerThread's looper in the constructor. Tasks call removeCallbacks(this) on it
     * after a successful fetch, which drops any pending run of that same task object from this
     * queue.
     */
    private Handler handler;
    /**
     * Set by init and read by most methods and by every task, so calls made before init see null.
     */
    private Context context;
    private String userId;
    /**
     * Placement id that download callbacks re-cache after each finished play-icon or restarted
     * download. It starts as "INIT" and is overwritten by each AdWallTask constructor, so it
     * follows the most recently requested ad wall.
     */
    private static String currentPlacementId = "INIT";
    public boolean initialized = false;
    /**
     * Public flag that PlayIconTask sets back to true each time it fetches a play-icon offer.
     */
    public static boolean canShowPlayIcon = true;
    /**
     * Maps a placement id to its offer beans. "INIT" holds the startup list, and the ad wall,
     * interstitial, rewarded and play-icon tasks put their placement's list. cacheListener scans
     * every list when a resource download ends.
     */
    public ConcurrentHashMap<String, ArrayList<AdOffer>> offersByPlacement;
    public ConcurrentHashMap<String, ArrayList<AdOffer>> pendingOffers;
    /**
     * Maps an ad wall placement to the beans that qualify as playable on the wall. AdWallTask
     * fills it and openAdWall snapshots it.
     */
    public ConcurrentHashMap<String, ArrayList<AdOffer>> adWallPlayableOffers;
    /**
     * Maps a placement id to the single bean that is shown next. It is static so static download
     * callbacks can publish into it. Load tasks clear and set entries, and show methods remove
     * them after use.
     */
    public static ConcurrentHashMap<String, AdOffer> readyOffers;
    public ConcurrentHashMap<String, Boolean> placementFlags;
    /**
     * Creative id of the latest play-icon offer per placement, written by PlayIconTask.
     */
    public ConcurrentHashMap<String, String> creativeIdByPlacement;
    /**
     * Play-icon beans that handleAutoPlay moved out of readyOffers; handlePlayIconClick reads them
     * and removes them after a click.
     */
    public static ConcurrentHashMap<String, AdOffer> showingOffers;
    /**
     * Final jump URL captured by recordOfferClick's callback, passed as the stored session to
     * handleOfferClick on a later play-icon click of the same placement.
     */
    public ConcurrentHashMap<String, String> sessionIdByPlacement;
    /**
     * Holds the recover beans under the single key "RECOVERLIST"; each successful recover fetch
     * replaces the whole list.
     */
    public ConcurrentHashMap<String, ArrayList<AdOffer>> recoverOffersByKey;
    /**
     * This map and cachedAdWallOffers hold snapshots of offersByPlacement and adWallPlayableOffers
     * taken when openAdWall launches the wall; entries stay until a later open overwrites them.
     */
    public ConcurrentHashMap<String, ArrayList<AdOffer>> cachedOffersByPlacement;
    public ConcurrentHashMap<String, ArrayList<AdOffer>> cachedAdWallOffers;
    // ZIP / Video download
    private ZipDownloader zipDownloader;
    /**
     * The three queue singletons are kept as fields so onNetworkStateChanged can pause them
     * together.
     */
    private DownloadManager videoDownloader;
    private LeadDownloader leadDownloader;
    /**
     * Offers from the latest recover fetch. RecoverOffersTask assigns it before checking the
     * result, so a null or empty fetch replaces the previous value.
     */
    private List<Offer> recoverOffers;
    private int timeOutCount = 0;
    /**
     * Mirrors the outcome of offer resource downloads from loadOffer and downloadOffer onto
     * matching beans. Matching is by label, which createOfferBeans sets to the campaign id, so one
     * download updates that campaign's bean in every placement list.
     */
    public CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheSuccess(String label, CacheResource cacheResource, boolean available) {
            if (offersByPlacement == null || offersByPlacement.isEmpty() || offersByPlacement.keySet() == null) {
                return;
            }
            // Each placement list is searched separately. The break below stops at the first
            // matching bean in a list, so a campaign listed twice in one placement only has its
            // first bean updated.
            for (String key : offersByPlacement.keySet()) {
                ArrayList<AdOffer> list = offersByPlacement.get(key);
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).getLabel(), label)) {
                        // available is false when md5 verification or extraction failed, which
                        // gives UNZIP_FAIL rather than the NOT_AVAILABLE that onCacheFailed sets
                        // for transport failures.
                        list.get(i).setState(available ? AdOffer.OfferState.AVAILABLE
                                : AdOffer.OfferState.UNZIP_FAIL);
                        list.get(i).setCacheResource(cacheResource);
                        // Only offer type 4 beans of real placements are published here; the
                        // "INIT" list is skipped. applyPlayIconInfo first copies the placement's
                        // play-icon page fields onto the offer so isPlayIconCached can find the
                        // page.
                        if (!TextUtils.equals(key, "INIT") && list.get(i).getOffer().getOfferType() == 4) {
                            Offer offer = applyPlayIconInfo(key, list.get(i).getOffer());
                            // The bean goes into readyOffers only when both its resource and the
                            // play-icon page are cached. If the page is still missing,
                            // downloadPlayIconH5's success callback publishes the bean when the
                            // page arrives.
                            if (list.get(i).isAvailable()
                                    && isPlayIconCached(context, offer.getPlayicon_h5(), offer.getPlayicon_md5(),
                                    offer.getPlayicon_version())) {
                                readyOffers.put(key, list.get(i));
                                if (playIconAdListener != null) {
                                    playIconAdListener.onPlayIconAdAvailabilityChanged(key, true, null);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onCacheFailed(String label, CacheResource cacheResource) {
            // Transport failures mark the first bean of that campaign in each list NOT_AVAILABLE
            // and attach the resource, whose download status is 1. readyOffers is left unchanged,
            // so a bean already published stays there.
            for (ArrayList<AdOffer> list : offersByPlacement.values()) {
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).getLabel(), label)) {
                        list.get(i).setState(AdOffer.OfferState.NOT_AVAILABLE);
                        list.get(i).setCacheResource(cacheResource);
                        break;
                    }
                }
            }
        }
    };
    /**
     * Counts "time_out" events from the recover fetch. The recover offers are fetched again for
     * the first three only. A successful recover fetch resets the count.
     */
    AdSdkController.AdEventCallback timeOutListener = new AdSdkController.AdEventCallback() {
        @Override
        public void onEvent(String message) {
            if (!TextUtils.isEmpty(message) && TextUtils.equals(message, "time_out")) {
                ++timeOutCount;
                if (timeOutCount <= 3) {
                    AdSdkController.getInstance().loadRecoverOffers();
                }
            }
        }

        @Override
        public void onError(String message) {
            if (!TextUtils.isEmpty(message)) {
            }
        }
    };

    /**
     * Startup fetch of all offers. Ad wall animations and cutscene videos are queued whether or
     * not the fetch returns offers. When offers are returned, they are stored under "INIT" and
     * their resources and lead videos are queued.
     */
    class InitOffersTask implements Runnable {
        @Override
        public void run() {
            List<Offer> offers = AdSdkController.getInstance().fetchAllOffers(context, null);
            DataBaseStorage.getInstance(context).getCacheCoverBeans();
            DataBaseStorage.getInstance(context).getCacheLeadContentBeans();
            DataBaseStorage.getInstance(context).getCachedEndcardBeans();
            // Animations come from the SDK config. downloadAdWallFile skips each one that is
            // already queued, or whose file exists with the same saved md5.
            ArrayList<AppwallAnimation> animations = AdSdkController.getInstance().getSdkConfig().getAppwallAnimations();
            if (animations != null) {
                for (int i = 0; i < animations.size(); i++) {
                    AppwallAnimation animation = animations.get(i);
                    downloadAdWallFile(context, animation, animation.getUrl(), animation.getMd5());
                }
            }
            // Cutscene videos are keyed by an integer in the config. Only the values are used, and
            // getLoadingVideoPath files each video under its own id.
            HashMap<Integer, LoadingVideo> loadingVideos = AdSdkController.getInstance().getSdkConfig().getCutsceneVideos();
            if (loadingVideos != null && !loadingVideos.isEmpty()) {
                for (Map.Entry<Integer, LoadingVideo> entry : loadingVideos.entrySet()) {
                    downloadLoadingVideo(context, entry.getValue());
                }
            }
            if (offers != null && offers.size() > 0) {
                // Drops any repost of this task still waiting on handler, since the offers are now
                // loaded.
                handler.removeCallbacks(this);
                DataBaseStorage.getInstance(context).initOffers(offers, null);
                List<AdOffer> list = createOfferBeans(context, offers);
                offersByPlacement.put("INIT", (ArrayList<AdOffer>) list);
                // Passes the whole map, so beans of any placement already stored are retried too,
                // not only the new INIT list. Cached and queued resources are skipped.
                downloadAllOffers(context, offersByPlacement, cacheListener);
                // Lead videos are checked against the offer's own lead video md5, so they take the
                // raw offers rather than beans.
                downloadLeadVideos(context, offers);
            }
        }
    }

    /**
     * Fetches an ad wall placement's offers and prepares everything the wall shows: the bean list,
     * the playable subset, animations, covers, endcards, lead videos, lead content and offer
     * resources.
     */
    class AdWallTask implements Runnable {
        private String placementId;

        /**
         * currentPlacementId is set here, before the task runs, so download callbacks re-cache
         * this wall placement's offers even while the fetch is still in progress.
         */
        public AdWallTask(String placementId) {
            this.placementId = placementId;
            currentPlacementId = placementId;
        }

        @Override
        public void run() {
            AdSdkController adSdkController = AdSdkController.getInstance();
            long t0 = System.currentTimeMillis();
            List<Offer> fetchedOffers = adSdkController.fetchPlacementOffers(context, placementId, null);
            if (fetchedOffers != null && fetchedOffers.size() > 0) {
                // Clearing the stored reason code makes the next availability check report its
                // result again, even when the result is the same as the previous one.
                ImpressionDataBuilder.setPrefString(context, placementId, "");
                handler.removeCallbacks(this);
                // Expiry time in milliseconds that the availability checks compare with the clock.
                // Example: cacheExpireSeconds 1800 at a clock of 1,000,000 ms gives 1,000,000 +
                // 1,800,000 = 2,800,000 ms.
                adSdkController.setPlacementTime(placementId, System.currentTimeMillis()
                        + adSdkController.getSdkConfig().getSettings().getCacheExpireSeconds() * 1000);
                DataBaseStorage.getInstance(context).refreshAvailableOffers(fetchedOffers, null);
                DataBaseStorage.getInstance(context).insertOrUpdateAllCampaignIds(fetchedOffers);
                List<AdOffer> offerBeans = createOfferBeans(context, fetchedOffers);
                // Replaces the placement's previous bean list. Each new bean carries the cache
                // state that createOfferBeans read from storage.
                offersByPlacement.put(placementId, (ArrayList<AdOffer>) offerBeans);
                AdPlacement placement = AdSdkController.getInstance().findValidPlacement(placementId);
                // The wall type defaults to "1" when no valid placement is found, in which case no
                // offer qualifies as playable below.
                String adWallId = "1";
                if (placement != null) {
                    adWallId = placement.getWallType();
                }
                ArrayList<AdOffer> adWallOffers = new ArrayList<>();
                adWallOffers.clear();
                if (offerBeans != null && offerBeans.size() > 0) {
                    for (int i = 0; i < offerBeans.size(); i++) {
                        // Position is the offer's IGE video type, copied by createOfferBeans.
                        // Example: on wall type "5", an offer of type 3 with IGE video type 1
                        // qualifies; the same offer on wall type "1" does not.
                        int index = offerBeans.get(i).getPosition();
                        if (offerBeans.get(i).getOffer().getOfferType() == 3 && index == 1
                                && TextUtils.equals(adWallId, "5")) {
                            adWallOffers.add(offerBeans.get(i));
                        }
                    }
                    // The subset is stored only when it is non-empty, so when none qualify the
                    // placement keeps whatever subset an earlier fetch left.
                    if (adWallOffers.size() >= 1) {
                        adWallPlayableOffers.put(placementId, adWallOffers);
                    }
                }
                // The wall is reported available as soon as the beans are stored, before any
                // download below finishes.
                if (adWallListener != null) {
                    adWallListener.onAdWallAvailabilityChanged(placementId, true, null);
                }
                // The last show time from the settings is applied only when no config is cached.
                if (!adSdkController.hasCachedConfig(context) && adSdkController.getSdkConfig() != null
                        && adSdkController.getSdkConfig().getSettings() != null) {
                    adSdkController.setLastShowTime(adSdkController.getSdkConfig().getSettings().getLastShowTime());
                }
                ArrayList<AppwallAnimation> animations = AdSdkController.getInstance().getSdkConfig().getAppwallAnimations();
                if (animations != null) {
                    for (int i = 0; i < animations.size(); i++) {
                        AppwallAnimation animation = animations.get(i);
                        downloadAdWallFile(context, animation, animation.getUrl(), animation.getMd5());
                    }
                }
                // Cover type 1 downloads wall icons. Cover type 3 downloads the IGE video cover
                // for type 3 offers with IGE video type 1 and the wall icon for all other offers;
                // the file-exists check then skips icons already saved by the first call.
                downloadCovers(context, fetchedOffers, 1);
                downloadCovers(context, fetchedOffers, 3);
                downloadEndcards(context, fetchedOffers);
                downloadLeadVideos(context, fetchedOffers);
                downloadLeadContent(context, fetchedOffers);
                // With downloadZips true, cacheOffers cancels every DownloadManager request before
                // queuing this placement's resources.
                cacheOffers(adSdkController, context, fetchedOffers, placementId, true, cacheListener);
            } else if (adWallListener != null) {
                adWallListener.onAdWallAvailabilityChanged(placementId, false,
                        MessageBuilder.buildErrorMessage(placementId));
            }
        }
    }

    /**
     * Recover Offers Task
     */
    class RecoverOffersTask implements Runnable {
        private String placementId;

        public RecoverOffersTask(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Fetches the recover list that filterRecoverOffers draws from. timeOutListener receives
         * the fetch events and starts a new fetch after timeouts. A non-empty result is stored as
         * beans, written to storage, and has its covers, endcards, comment avatars, videos and
         * lead content queued.
         */
        @Override
        public void run() {
            AdSdkController adSdkController = AdSdkController.getInstance();
            long t0 = System.currentTimeMillis();
            recoverOffers = adSdkController.fetchRecoverOffers(context, "", timeOutListener);
            if (recoverOffers != null && recoverOffers.size() > 0) {
                // A successful fetch resets the timeout count, so later timeouts can trigger new
                // fetches again.
                timeOutCount = 0;
                for (int i = 0; i < recoverOffers.size(); i++) {
                    // Zeroing these fields before the beans are built gives every recover bean
                    // position 0, and the rows written to storage carry the zeroed values.
                    recoverOffers.get(i).setIgeVideoType(0);
                    recoverOffers.get(i).setIge_leadvideo_flag(0);
                    recoverOffers.get(i).setPaidCountTime(0);
                }
                List<AdOffer> offerBeans = createOfferBeans(context, recoverOffers);
                // The list under "RECOVERLIST" is replaced as a whole; filterRecoverOffers works
                // on a copy of it.
                recoverOffersByKey.put("RECOVERLIST", (ArrayList<AdOffer>) offerBeans);
                DataBaseStorage.getInstance(context).refreshAvailableReCoverList(recoverOffers, null);
                DataBaseStorage.getInstance(context).insertOrUpdateAllCampaignIds(recoverOffers);
                // Cover type 1 fetches wall icons and cover type 2 fetches IGE video covers into
                // the local_recover folder; endcards are queued in between.
                downloadCovers(context, recoverOffers, 1);
                downloadEndcards(context, recoverOffers);
                downloadCovers(context, recoverOffers, 2);
                // Each comment avatar is wrapped in a bare Offer carrying only its URL, so
                // downloadCovers with type 4 can reuse the normal cover code, which files avatars
                // by URL file name under local_comment_cover.
                List<Offer> covers = new ArrayList<>();
                for (Offer offer : recoverOffers) {
                    if(offer.getCommentBeanArrayList() != null && !offer.getCommentBeanArrayList().isEmpty()) {
                        for (Comment commentBean : offer.getCommentBeanArrayList()) {
                            Offer offer1 = new Offer();
                            offer1.setCommentAvatarUrl(commentBean.getCom_head_portrait());
                            covers.add(offer1);
                        }
                    }
                }
                downloadCovers(context, covers, 4);
                // Recover videos go to IgeVideoDownloader and are checked against the IGE
                // landscape md5.
                downloadRecoverVideos(context, recoverOffers);
                downloadLeadContent(context, recoverOffers);
            }
        }
    }


    /**
     * Interstitial Task
     */
    class InterstitialTask implements Runnable {
        private String placementId;

        public InterstitialTask(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Fetches one offer for an interstitial placement, makes a bean for it ready and queues
         * its resources. Failure is reported when nothing is fetched, and loading is reported only
         * once a bean is in readyOffers.
         */
        @Override
        public void run() {
            AdSdkController adSdkController = AdSdkController.getInstance();
            Offer offer = adSdkController.fetchOfferByType(context, placementId, 6, null);
            // Cleared before any check, so a null fetch, or an existing list without a matching
            // bean, leaves the placement not ready.
            readyOffers.remove(placementId);
            if (offer == null) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onSenInterstitialFailed(placementId,
                            MessageBuilder.buildErrorMessage(placementId), false);
                }
                return;
            }
            // Resets the stored reason code so the next isInterstitialAvailable call tracks its
            // result afresh.
            ImpressionDataBuilder.setPrefString(context, placementId, "");
            ArrayList<Offer> offers = new ArrayList<>();
            offers.add(offer);
            // The single offer is wrapped in a list because the storage and download helpers take
            // lists.
            DataBaseStorage.getInstance(context).refreshAvailableBestOffer(offers, null);
            DataBaseStorage.getInstance(context).insertOrUpdateAllCampaignIds(offers);
            downloadCovers(context, offers, 1);
            downloadEndcards(context, offers);
            downloadLeadContent(context, offers);
            adSdkController.setPlacementTime(placementId, System.currentTimeMillis()
                    + adSdkController.getSdkConfig().getSettings().getCacheExpireSeconds() * 1000);
            // When the placement already has beans, the one whose label equals the fetched
            // campaign id is made ready. The loop does not break, so with duplicates the last
            // match wins. With no match nothing is ready and the listener is not called.
            List<AdOffer> list = offersByPlacement.get(placementId);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).getLabel(), offer.getCampaignid())) {
                        readyOffers.put(placementId, list.get(i));
                    }
                }
            } else {
                ArrayList<Offer> tempoffers = new ArrayList<>();
                tempoffers.add(offer);
                List<AdOffer> beans = createOfferBeans(context, tempoffers);
                if (beans != null && beans.size() > 0) {
                    // The offer is published as ready before its resource is cached. Availability
                    // checks then decide from the bean's state, which the cache listener updates
                    // once the placement's beans are kept.
                    offersByPlacement.put(placementId, (ArrayList<AdOffer>) beans);
                    readyOffers.put(placementId, beans.get(0));
                    // Marks the offer so buildLoadRequest's success callback re-runs cacheOffers
                    // for currentPlacementId once this download ends.
                    beans.get(0).getOffer().setRestartedDownLoad(true);
                    // Runs only when the resource is not cached yet. If it is not in a queue,
                    // every DownloadManager request is cancelled and only this bean is queued. If
                    // it is queued, every other active URL is cancelled so this one finishes
                    // first.
                    if (!isCacheValid(beans.get(0).getOffer(), beans.get(0).getCacheResource())) {
                        boolean queued = isResourceQueued(beans.get(0).getOffer());
                        ConcurrentHashMap<String, ArrayList<AdOffer>> temOfferMap = new ConcurrentHashMap<>();
                        temOfferMap.put(placementId, (ArrayList<AdOffer>) beans);
                        if (!queued) {
                            DownloadManager.getInstance().cancelAll();
                            downloadAllOffers(context, temOfferMap, cacheListener);
                        } else {
                            for (String s : DownloadManager.getInstance().getActiveUrls()) {
                                // The URL kept is chosen the way downloadAllOffers chooses it: the
                                // IGE offline URL when the IGE video type is 1, otherwise the
                                // resource URL.
                                if (!s.equals(offer.getIgeVideoType() == 1 ? offer.getIgeOfflineUrl() : offer.getResourceUrl())) {
                                    DownloadManager.getInstance().cancel(s);
                                }
                            }
                        }
                    }
                }
            }
            if (readyOffers.get(placementId) != null) {
                handler.removeCallbacks(this);
                if (interstitialAdListener != null) {
                    interstitialAdListener.onSenInterstitialLoaded();
                }
            }
        }
    }


    /**
     * Rewarded Task
     */
    class RewardedTask implements Runnable {
        private String placementId;

        public RewardedTask(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Same flow as InterstitialTask for rewarded placements. The rewarded listener is told of
         * availability changes, false when nothing is fetched and true once a bean is ready.
         */
        @Override
        public void run() {
            AdSdkController adSdkController = AdSdkController.getInstance();
            Offer offer = adSdkController.fetchOfferByType(context, placementId, 2, null);
            // Cleared first, so a failed fetch also makes isRewardedAvailable return false with
            // reason code "1".
            readyOffers.remove(placementId);
            if (offer == null) {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedAdAvailabilityChanged(placementId, false,
                            MessageBuilder.buildErrorMessage(placementId));
                }
                return;
            }
            ImpressionDataBuilder.setPrefString(context, placementId, "");
            ArrayList<Offer> offers = new ArrayList<>();
            offers.add(offer);
            DataBaseStorage.getInstance(context).refreshAvailableBestOffer(offers, null);
            DataBaseStorage.getInstance(context).insertOrUpdateAllCampaignIds(offers);
            downloadCovers(context, offers, 1);
            downloadEndcards(context, offers);
            downloadLeadContent(context, offers);
            adSdkController.setPlacementTime(placementId, System.currentTimeMillis()
                    + adSdkController.getSdkConfig().getSettings().getCacheExpireSeconds() * 1000);
            // An existing bean list keeps its beans; only the readyOffers entry changes, to the
            // bean whose label is the fetched campaign id.
            List<AdOffer> list = offersByPlacement.get(placementId);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).getLabel(), offer.getCampaignid())) {
                        readyOffers.put(placementId, list.get(i));
                    }
                }
            } else {
                ArrayList<Offer> tempoffers = new ArrayList<>();
                tempoffers.add(offer);
                List<AdOffer> beans = createOfferBeans(context, tempoffers);
                if (beans != null && beans.size() > 0) {
                    // The bean is published before its resource is cached. isRewardedAvailable
                    // checks the bean state only for offer types 1 and 2 while the image switch is
                    // off, so other types can report available during the download.
                    offersByPlacement.put(placementId, (ArrayList<AdOffer>) beans);
                    readyOffers.put(placementId, beans.get(0));
                    beans.get(0).getOffer().setRestartedDownLoad(true);
                    // The cache check uses the resource row read from storage, so a resource that
                    // was downloaded earlier for any placement skips the queue handling below.
                    if (!isCacheValid(beans.get(0).getOffer(), beans.get(0).getCacheResource())) {
                        boolean queued = isResourceQueued(beans.get(0).getOffer());
                        ConcurrentHashMap<String, ArrayList<AdOffer>> temOfferMap = new ConcurrentHashMap<>();
                        temOfferMap.put(placementId, (ArrayList<AdOffer>) beans);
                        if (!queued) {
                            DownloadManager.getInstance().cancelAll();
                            downloadAllOffers(context, temOfferMap, cacheListener);
                        } else {
                            for (String s : DownloadManager.getInstance().getActiveUrls()) {
                                if (!s.equals(offer.getIgeVideoType() == 1 ? offer.getIgeOfflineUrl() : offer.getResourceUrl())) {
                                    DownloadManager.getInstance().cancel(s);
                                }
                            }
                        }
                    }
                }
            }
            // Availability true is reported even while the resource download is still running.
            if (readyOffers.get(placementId) != null) {
                handler.removeCallbacks(this);
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedAdAvailabilityChanged(placementId, true, null);
                }
            }
        }
    }


    /**
     * Play Icon Task
     */
    class PlayIconTask implements Runnable {
        private String placementId;

        public PlayIconTask(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Fetches a play-icon offer, applies the placement's play-icon page settings and downloads
         * the page and the video. The bean is published only when both are cached; otherwise
         * cacheListener or the page download callback publishes it later.
         */
        @Override
        public void run() {
            AdSdkController adSdkController = AdSdkController.getInstance();
            Offer offer = adSdkController.fetchOfferByType(context, placementId, 3, null);
            // Cleared first, so a null fetch leaves the placement not ready and reports it
            // unavailable.
            readyOffers.remove(placementId);
            if (offer == null) {
                if (playIconAdListener != null) {
                    playIconAdListener.onPlayIconAdAvailabilityChanged(placementId, false,
                            MessageBuilder.buildErrorMessage(placementId));
                }
                return;
            }
            ImpressionDataBuilder.setPrefString(context, placementId, "");
            canShowPlayIcon = true;
            ArrayList<Offer> offers = new ArrayList<>();
            offers.add(offer);
            DataBaseStorage.getInstance(context).refreshAvailablePlayIcon(offers, null);
            DataBaseStorage.getInstance(context).insertOrUpdateAllCampaignIds(offers);

            ArrayList<Offer> tempoffers = new ArrayList<>();
            // applyPlayIconInfo changes the fetched offer in place and returns it, so offer and
            // playiconOffer are the same object from here on.
            Offer playiconOffer = applyPlayIconInfo(placementId, offer);
            playiconOffer.setPaidCountTime(0);
            tempoffers.add(playiconOffer);
            downloadCovers(context, tempoffers, 1);
            downloadEndcards(context, tempoffers);
            downloadLeadContent(context, tempoffers);
            // The page download starts early when no matching md5 is saved. downloadPlayIcons
            // skips a URL ZipDownloader already knows, so the second call below cannot queue the
            // same page twice.
            if (!isPlayIconCached(context, playiconOffer.getPlayicon_h5(), playiconOffer.getPlayicon_md5(),
                    playiconOffer.getPlayicon_version())) {
                downloadPlayIcons(context, placementId, tempoffers);
            }
            adSdkController.setPlacementTime(placementId, System.currentTimeMillis()
                    + adSdkController.getSdkConfig().getSettings().getCacheExpireSeconds() * 1000);
            // tempoffers holds exactly one offer, so the list has one bean and get(0) is that
            // offer's bean.
            List<AdOffer> list = createOfferBeans(context, tempoffers);
            AdOffer adOffer = list.get(0);
            offersByPlacement.put(placementId, (ArrayList<AdOffer>) list);
            creativeIdByPlacement.put(placementId, adOffer.getOffer().getCreativeid());
            // Both the bean's resource state and the video file on disk must pass; then the page
            // decides between publishing now and queuing the page.
            if (adOffer.isAvailable() && isPlayIconVideoCached(context, playiconOffer.getCampaignid(),
                    playiconOffer.getCreativeid(), playiconOffer.getVersion())) {
                if (isPlayIconCached(context, adOffer.getOffer().getPlayicon_h5(),
                        adOffer.getOffer().getPlayicon_md5(), adOffer.getOffer().getPlayicon_version())) {
                    readyOffers.put(placementId, adOffer);
                    if (playIconAdListener != null) {
                        playIconAdListener.onPlayIconAdAvailabilityChanged(placementId, true, null);
                    }
                } else {
                    downloadPlayIcons(context, placementId, tempoffers);
                }
                // Returns without touching DownloadManager, so the downloads of other placements
                // keep running.
                return;
            }
            // Otherwise all DownloadManager requests are cancelled and this placement's beans are
            // queued. downloadOffersForPlacement only sends offer type 4 resources, to
            // LeadDownloader. When that download finishes, cacheListener publishes the bean if the
            // page is cached.
            DownloadManager.getInstance().cancelAll();
            downloadOffersForPlacement(context, placementId, offersByPlacement, cacheListener);
        }
    }

    /**
     * Returns recover beans that are under their show cap and differ from the given offer by offer
     * id. It returns an empty list, after fetching the recover offers again, when fewer than
     * minOffers remain.
     */
    public ArrayList<AdOffer> filterRecoverOffers(Offer adOffer) {
        // Empty result for a missing map or offer, without a new fetch.
        ArrayList<AdOffer> syncOffers = new ArrayList<>();
        if (recoverOffersByKey == null || adOffer == null) {
            return syncOffers;
        }
        ArrayList<AdOffer> offerBeans = recoverOffersByKey.get("RECOVERLIST");
        ArrayList<AdOffer> newOffers = new ArrayList<>();
        // A copy is filtered, so this method leaves the stored recover list unchanged.
        if (offerBeans != null && offerBeans.size() > 0) {
            newOffers.addAll(offerBeans);
        }
        if (newOffers != null && newOffers.size() > 0) {
            // Walking backwards keeps the indices of unvisited beans stable when one is removed.
            // It also reverses the order: stored [A, B, C] with nothing filtered yields [C, B, A].
            for (int i = newOffers.size() - 1; i >= 0; i--) {
                // The show count is kept per campaign label in preferences. Example: with a show
                // limit of 3, a label shown 3 times is dropped, and one shown 2 times stays.
                String key = CappingManager.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER",
                        newOffers.get(i).getLabel());
                int placementShowCount = ImpressionDataBuilder.getPrefInt(context, key, 0);
                if (placementShowCount >= AdSdkController.getInstance().getPlacementShowLimit()) {
                    newOffers.remove(i);
                } else if (TextUtils.equals(newOffers.get(i).getOffer().getOfferid(), adOffer.getOfferid())) {
                    // The offer passed in is dropped by offer id, so it does not appear in its own
                    // recover list.
                    newOffers.remove(i);
                } else if (TextUtils.equals(newOffers.get(i).getOffer().getOfferid(), adOffer.getOfferid())
                        && adOffer.isShowRecoverList()) {
                    newOffers.remove(i);
                } else {
                    syncOffers.add(newOffers.get(i));
                }
            }
            // The minimum falls back to 1 until the config is ready. Example: a minimum of 3 with
            // 2 survivors starts a new fetch and returns an empty list; with 3 survivors all three
            // are returned.
            int minOffers = 1;
            if (AdSdkController.getInstance().isConfigReady()) {
                minOffers = AdSdkController.getInstance().getSdkConfig().getSettings().getRecoverListMinSize();
            }
            if (syncOffers.size() < minOffers) {
                AdSdkController.getInstance().loadRecoverOffers();
                return new ArrayList<>();
            }
            return syncOffers;
        } else {
            // With no stored recover beans nothing survives, so any minimum of 1 or more starts a
            // new fetch and returns an empty result.
            int minOffers = 1;
            if (AdSdkController.getInstance().isConfigReady()) {
                minOffers = AdSdkController.getInstance().getSdkConfig().getSettings().getRecoverListMinSize();
            }
            if (syncOffers.size() < minOffers) {
                AdSdkController.getInstance().loadRecoverOffers();
                return new ArrayList<>();
            }
            return syncOffers;
        }
    }

    /**
     * Applies only to placements whose pid type is "3", which carry the play-icon h5 URL, md5,
     * version and object. The given offer is changed in place and returned.
     */
    public Offer applyPlayIconInfo(String placementId, Offer offer) {
        // Other placements, and ids without a valid placement, return the offer untouched.
        AdPlacement placement = AdSdkController.getInstance().findValidPlacement(placementId);
        if (placement != null && TextUtils.equals(placement.getPidType(), "3")) {
            String playicon_h5 = placement.getPlayIconH5();
            String playicon_md5 = placement.getPlayIconMd5();
            String playicon_version = placement.getPlayIconVersion();
            String playiconObj = placement.getPlayIconJson();
            offer.setPlayicon_h5(playicon_h5);
            offer.setPlayicon_md5(playicon_md5);
            offer.setPlayicon_version(playicon_version);
            offer.setPlayiconObj(playiconObj);
            // The local path is built the same way as in getPlayIconH5Path and isPlayIconCached,
            // as the storage folder plus the URL file name with no separator added, so all three
            // name the same file.
            if (!TextUtils.isEmpty(playicon_h5) && context != null) {
                String filePath = StorageUtils.getStoragePath(context, "localPlayIconH5") + UrlUtils.toFileName(playicon_h5);
                offer.setPlayicon_h5_localPath(filePath);
            }
            return offer;
        } else {
            return offer;
        }
    }

    /**
     * Queues the offer resources of one placement only. Offers of type 3 or with no resource URL
     * are skipped, as are valid caches and URLs already queued. downloadOffer then ignores every
     * type other than 4, so only play-icon resources reach LeadDownloader.
     */
    protected static void downloadOffersForPlacement(Context context, String placementId,
                                                     final ConcurrentHashMap<String, ArrayList<AdOffer>> offersByPlacement, final CacheListener callback) {
        if (offersByPlacement == null || offersByPlacement.isEmpty() || offersByPlacement.keySet() == null) {
            return;
        }
        // The placement is found by scanning the keys; only the entry equal to placementId is
        // processed.
        for (String key : offersByPlacement.keySet()) {
            if (!TextUtils.equals(placementId, key)) {
                continue;
            }
            ArrayList<AdOffer> offers = offersByPlacement.get(key);
            if (offers != null && offers.size() > 0) {
                for (int i = 0; i < offers.size(); i++) {
                    AdOffer adOffer = offers.get(i);
                    if (adOffer == null || adOffer.getOffer() == null) {
                        continue;
                    }
                    Offer offer = adOffer.getOffer();
                    if (offer != null) {
                        if (offer.getOfferType() != 3 && !TextUtils.isEmpty(offer.getResourceUrl())) {
                            // Check Available Cache
                            if (isCacheValid(adOffer.getOffer(), adOffer.getCacheResource())) {
                                continue;
                            }
                            boolean queued = isResourceQueued(offer);
                            if (queued) {
                                continue;
                            }
                            downloadOffer(context, placementId, offer, callback);
                        }
                    }
                }
            }
        }
    }

    /**
     * Download offer
     */
    private static void downloadOffer(Context context, String placementId, final Offer offer, final CacheListener callback) {
        // Downloads a type 4 offer's resource, at high priority on LeadDownloader, to the type 4
        // path localPlayIconVideo/<creative>_<campaign>_<version>/video.mp4. Success and failure
        // both store a status row, tell the listener and re-cache the offers of
        // currentPlacementId.
        if (offer.getOfferType() != 4) {
            return;
        }
        String url = offer.getResourceUrl();
        // Only URLs starting with "http" are accepted; an empty URL or any other scheme returns
        // without queuing.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        // Spaces are encoded as %20, as loadOffer encodes them.
        Uri sourceUri = Uri.parse(url.replace(" ", "%20"));
        String filePath = getLocalFilePath(context, offer, offer.getOfferType());
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Uri destinationUri = Uri.parse(filePath);
        if (sourceUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {

                    @Override
                    public void onSuccess(DownloadRequest request) {
                        // The tag is the offer set on the request, so the callback works on the
                        // same Offer instance that was queued.
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        String localPath = request.getDestination().toString();
                        // The md5 comes from the offer's mdfive field; a mismatch deletes the file
                        // and leads to status 4.
                        boolean fileReady = FileChecker.verifyMd5(localPath, mOffer.getMdfive());
                        if (!fileReady) {
                            StorageUtils.deleteFile(localPath);
                        }
                        // Only .zip paths are extracted. A .mp4 path counts as ready without
                        // extraction, so a type 4 video that passes md5 gets status 0.
                        boolean unzipped = false;
                        if (request.getDestination().toString().endsWith(".zip")
                                && fileReady) {
                            unzipped = ZipUtils.unzip(new File(request.getDestination().toString()), null);
                            if (!unzipped) {
                                StorageUtils.deleteFile(localPath);
                            }
                        } else if (request.getDestination().toString().endsWith(".mp4")) {
                            unzipped = true;
                        }
                        // Status 0 marks a usable file and 4 a file that failed md5 or extraction;
                        // the placement id is recorded either way.
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        if (fileReady && unzipped) {
                            cacheResource.setPid(placementId);
                            cacheResource.setStatusDownload(0);
                        } else {
                            cacheResource.setPid(placementId);
                            cacheResource.setStatusDownload(4);
                        }
                        // Stored before the listener hears it, so a play-icon page that finishes
                        // meanwhile finds the video cached.
                        if (fileReady && unzipped) {
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 0);
                        } else {
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 4);
                        }
                        if (callback != null) {
                            // A false flag reaches cacheListener and marks the matching beans
                            // UNZIP_FAIL.
                            callback.onCacheSuccess(mOffer.getCampaignid(), cacheResource, (fileReady && unzipped));
                        }
                        // Re-caching runs on TaskExecutor with downloadZips false, so cacheOffers
                        // queues the missing resources of the stored offers without cancelling
                        // anything.
                        if (!TextUtils.isEmpty(currentPlacementId)) {
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    cacheOffers(AdSdkController.getInstance(), context,
                                            DataBaseStorage.getInstance(context).getAllOffers(2),
                                            currentPlacementId, false, callback);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        // A cancelled download only removes the partial file. No status is stored,
                        // and the listener is not called.
                        if (failureCode == DownloadRequest.ERROR_CANCELLED) {
                            StorageUtils.deleteFile(request.getDestination()
                                    .toString());
                            return;
                        }
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        // Status 1 marks a transport failure, as opposed to status 4 for a bad
                        // file.
                        cacheResource.setStatusDownload(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 1);
                        if (callback != null) {
                            callback.onCacheFailed(mOffer.getCampaignid(),
                                    cacheResource);
                        }
                        SenLogger.e("OfferManager", " playicon failed " + mOffer.getCampaignid());
                        StorageUtils.deleteFile(request.getDestination().toString());
                        // Failures also re-run caching, so the stored offers get another chance to
                        // be queued.
                        if (!TextUtils.isEmpty(currentPlacementId)) {
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    cacheOffers(AdSdkController.getInstance(), context,
                                            DataBaseStorage.getInstance(context).getAllOffers(2),
                                            currentPlacementId, false, callback);
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        LeadDownloader.getInstance().enqueue(request);
    }

    /**
     * Queues the resource of every bean across all placements in the map, skipping offers with no
     * URL, valid caches and URLs already in a queue. Does nothing while offline.
     */
    public static void downloadAllOffers(Context context, final ConcurrentHashMap<String, ArrayList<AdOffer>> offersByPlacement, final CacheListener callback) {
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            return;
        }
        Iterator<ArrayList<AdOffer>> iterator = offersByPlacement.values().iterator();
        while (iterator.hasNext()) {
            // If next() throws, offers stays as this empty list and the bean loop is skipped for
            // that step.
            ArrayList<AdOffer> offers = new ArrayList<>();
            try {
                offers = iterator.next();
            } catch (Exception e) {
            }
            if (offers != null && offers.size() > 0) {
                for (int i = 0; i < offers.size(); i++) {
                    AdOffer adOffer = offers.get(i);
                    if (adOffer == null || adOffer.getOffer() == null) {
                        continue;
                    }
                    Offer offer = adOffer.getOffer();
                    if (offer != null) {
                        // Download IGE Video
                        String url = "";
                        // IGE video offers download their offline video and other offers their
                        // resource URL. loadOffer makes a similar choice but also picks the
                        // offline URL whenever one is set.
                        if (offer.getIgeVideoType() == 1) {
                            url = offer.getIgeOfflineUrl();
                        } else {
                            // Download other ads through Offline Url
                            url = offer.getResourceUrl();
                        }
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        // Check Available Cache
                        if (isCacheValid(adOffer.getOffer(), adOffer.getCacheResource())) {
                            continue;
                        }
                        boolean queued = isResourceQueued(offer);
                        if (queued) {
                            continue;
                        }
                        loadOffer(context, offer, callback);
                    }
                }
            }
        }
    }

    /**
     * IGE预告片 LeadVideo
     */
    protected static void downloadLeadVideos(Context context, final List<Offer> offers) {
        // Queues lead videos for offers that carry an offline lead video URL. An offer is skipped
        // when its type 5 file already passes md5 or when IgeVideoDownloader already knows the
        // URL. Does nothing while offline.
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            return;
        }
        for (Offer offer : offers) {
            String url = offer.getIge_leadvideo_offline_url();
            if (url == null || TextUtils.isEmpty(url)) {
                continue;
            }
            String localVideoPath = getLocalFilePath(context, offer, 5);
            boolean leadVideoValid = FileChecker.verifyMd5(localVideoPath, offer.getIge_leadvideo_md5());
            if (leadVideoValid || isLeadVideoQueued(offer)) {
                continue;
            }
            downloadLeadVideo(context, offer);
        }
    }

    /**
     * IGE评估页面 RecoverVideo
     */
    protected static void downloadRecoverVideos(Context context, final List<Offer> offers) {
        // Queues recover videos, stored under the type 6 path and verified against the IGE
        // landscape md5. Empty lists and the offline state return early.
        if (offers == null || offers.isEmpty()) {
            return;
        }
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            return;
        }
        for (Offer offer : offers) {
            String url = offer.getIgeOfflineUrl();
            if (url == null || TextUtils.isEmpty(url)) {
                continue;
            }
            String localVideoPath = getLocalFilePath(context, offer, 6);
            boolean leadVideoValid = FileChecker.verifyMd5(localVideoPath, offer.getIgeLandscapeOffmd5());
            if (leadVideoValid || isRecoverVideoQueued(offer)) {
                continue;
            }
            downloadRecoverVideo(context, offer);
        }
    }

    /**
     * Queues endcard archives, one per endcard id. A later offer with the same id replaces the
     * earlier one in the map. Example: two offers sharing id e1 give one download, using the
     * second offer's URL and md5.
     */
    protected static void downloadEndcards(Context context, final List<Offer> offers) {
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            return;
        }
        HashMap<String, Offer> map = new HashMap<>();
        if (offers == null || offers.isEmpty()) {
            return;
        }
        for (Offer offer : offers) {
            map.put(offer.getEndcardId(), offer);
        }
        if (map.isEmpty() || map.keySet() == null)
            return;
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String endcardId = iterator.next();
            Offer offer = map.get(endcardId);
            if (offer == null) {
                continue;
            }
            String endcardMd5 = offer.getEndcardMd5();
            if (TextUtils.isEmpty(endcardId) || TextUtils.isEmpty(endcardMd5)) {
                continue;
            }
            Integer status = ZipDownloader.getInstance().getStatus(offer.getEndcardUrl());
            // An endcard is queued only when ZipDownloader reports STATUS_NOT_FOUND for its
            // URL. Any other status skips it.
            if (status != DownloadRequest.STATUS_NOT_FOUND) {
                continue;
            }
            // The same path getEndcardPath builds: localEndcard/<id>/data.zip.
            String localPath = StorageUtils.getStoragePath(context, "localEndcard") + "/"
                    + endcardId + "/data.zip";
            File file = new File(localPath);
            if (file != null && file.exists()) {
                // The md5 saved by downloadEndcard's success callback stands for the file; the
                // archive is not hashed again here.
                String cachedMd5 = ImpressionDataBuilder.getEndcard(context, endcardId);
                if (TextUtils.equals(endcardMd5, cachedMd5)) {
                    // valid
                    continue;
                }
            }
            // A stale or unverified archive is deleted, together with the contents of the folder
            // named like it without .zip, and the empty folder is removed. This has to happen
            // before queuing, because downloadEndcard skips paths that already exist.
            if (file.exists()) {
                StorageUtils.deleteFile(localPath);
                String localDir = localPath.replace(".zip", "");
                StorageUtils.clearDirectory(localDir);
                StorageUtils.deleteEmptyDirectory(localDir);
            }
            downloadEndcard(context, offer);
        }
    }

    /**
     * Queues cover images of the given kind. coverType picks the URL: 3 uses the IGE video cover
     * for type 3 offers with IGE video type 1, 2 uses the IGE video cover, 4 the comment avatar,
     * and all other cases the wall icon. Example: coverType 3 on a type 1 offer falls back to its
     * wall icon.
     */
    protected static void downloadCovers(Context context, final List<Offer> offers, int coverType) {
        if (offers == null || offers.isEmpty()) {
            return;
        }
        for (Offer offer : offers) {
            String url = "";
            if (offer == null) {
                continue;
            }
            if (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1 && coverType == 3) {
                url = offer.getIgeVideoCoverUrl();
            } else if (coverType == 2) {
                url = offer.getIgeVideoCoverUrl();
            } else if (coverType == 4) {
                url = offer.getCommentAvatarUrl();
            } else {
                url = offer.getWallIcon();
            }
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Skipped when ZipDownloader already knows the URL, whatever its status.
            Integer status = ZipDownloader.getInstance().getStatus(url);
            if (status != DownloadRequest.STATUS_NOT_FOUND) {
                continue;
            }
            // Covers are not md5-checked; an existing file is enough to skip the download.
            String localPath = getCoverPath(context, offer, coverType);
            File file = new File(localPath);
            if (file != null && file.exists()) {
                continue;
            }
            downloadCover(context, offer, coverType);
        }
    }

    /**
     * Queues the play-icon page for each offer that has a page URL and md5. The first offer's bean
     * is built only to pass along, and get(0) is read before the loop, so offers must not be
     * empty.
     */
    protected static void downloadPlayIcons(Context context, String placementId, final List<Offer> offers) {
        List<AdOffer> list = createOfferBeans(context, offers);
        AdOffer adOffer = list.get(0);
        for (Offer offer : offers) {
            if (offer == null) {
                continue;
            }
            String playicon_h5 = offer.getPlayicon_h5();
            String playicon_md5 = offer.getPlayicon_md5();
            if (TextUtils.isEmpty(playicon_h5) || TextUtils.isEmpty(playicon_md5)) {
                continue;
            }
            Integer status = ZipDownloader.getInstance().getStatus(offer.getPlayicon_h5());
            if (status != DownloadRequest.STATUS_NOT_FOUND) {
                continue;
            }
            // Skipped when the file exists and the md5 saved for this page version matches, the
            // same test isPlayIconCached applies.
            String localPath = getPlayIconH5Path(context, offer.getPlayicon_h5());
            File file = new File(localPath);
            if (file != null && file.exists()) {
                String cachedMd5 = ImpressionDataBuilder.getPlayIconH5(context, offer.getPlayicon_version());
                if (TextUtils.equals(playicon_md5, cachedMd5)) {
                    continue;
                }
            }
            downloadPlayIconH5(context, placementId, offer, adOffer);
        }
    }

    /**
     * A loading video is skipped when it has no md5 or when ZipDownloader reports a status other
     * than STATUS_NOT_FOUND for it. It is downloaded again only when the file is missing or fails
     * md5.
     */
    protected static void downloadLoadingVideo(Context context, LoadingVideo loadingVideo) {
        if (loadingVideo.getUrl() == null)
            return;
        if (TextUtils.isEmpty(loadingVideo.getMd5())) {
            return;
        }
        Integer status = ZipDownloader.getInstance().getStatus(loadingVideo.getUrl());
        if (status != DownloadRequest.STATUS_NOT_FOUND) {
            return;
        }
        // The md5 test hashes the stored file itself, unlike endcards and play-icon pages, which
        // compare a saved md5.
        String localPath = getLoadingVideoPath(context, loadingVideo);
        File file = new File(localPath);
        if (file != null && file.exists() && FileChecker.verifyMd5(file.getPath(), loadingVideo.getMd5())) {
            return;
        }
        downloadLoadingVideoFile(context, loadingVideo);
    }

    /**
     * Queues lead content for offers that have a URL and md5, iterating over a copy of the list.
     * An offer is skipped when ZipDownloader knows its URL, or when the file at getLeadContentPath
     * exists and passes md5.
     */
    protected static void downloadLeadContent(Context context, final List<Offer> offers) {
        List<Offer> deleteOffers = new ArrayList<>();
        deleteOffers.addAll(offers);
        for (Offer offer : deleteOffers) {
            if (offer.getLead_content_url() == null || TextUtils.isEmpty(offer.getLead_content_md5())) {
                continue;
            }
            Integer status = ZipDownloader.getInstance().getStatus(offer.getLead_content_url());
            if (status != DownloadRequest.STATUS_NOT_FOUND) {
                continue;
            }
            String localPath = getLeadContentPath(context, offer);
            File file = new File(localPath);
            if (file != null && file.exists() && FileChecker.verifyMd5(file.getPath(), offer.getLead_content_md5())) {
                continue;
            }
            downloadLeadContentFile(context, offer);
        }
    }

    /**
     * Queues an ad wall animation archive unless ZipDownloader already knows its URL, or its file
     * exists and the md5 saved under the animation id matches.
     */
    protected static void downloadAdWallFile(Context context, AppwallAnimation animation, String url, String md5) {
        if (url == null)
            return;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return;
        }
        Integer status = ZipDownloader.getInstance().getStatus(url);
        if (status != DownloadRequest.STATUS_NOT_FOUND) {
            return;
        }
        String localPath = getCoinH5Path(context, url);
        File file = new File(localPath);
        if (file != null && file.exists()) {
            String cachedMd5 = ImpressionDataBuilder.getCoincard(context, animation.getId() + "");
            if (TextUtils.equals(md5, cachedMd5)) {
                return;
            }
        }
        downloadAdWallZip(context, animation, url, md5);
    }

    /**
     * Downloads a play-icon page to getPlayIconH5Path on ZipDownloader. For a verified file the
     * md5 is saved under the page version, which isPlayIconCached compares later, and the
     * placement is published when its video is also cached.
     */
    private static void downloadPlayIconH5(Context context, String placementId, Offer offer, AdOffer adOffer) {
        String playicon_h5 = offer.getPlayicon_h5();
        Uri sourceUri = Uri.parse(playicon_h5);
        if (sourceUri == null) {
            return;
        }
        Uri destinationUri = Uri.parse(getPlayIconH5Path(context, playicon_h5));
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        String localPath = request.getDestination().toString();
                        // Verified against the page md5 that applyPlayIconInfo copied onto the
                        // offer.
                        boolean fileReady = FileChecker.verifyMd5(localPath, mOffer.getPlayicon_md5());
                        if (!fileReady) {
                            StorageUtils.deleteFile(localPath);
                        }
                        if (fileReady) {
                            ImpressionDataBuilder.setPlayIconH5(context, mOffer.getPlayicon_version(), mOffer.getPlayicon_md5());
                            // A fresh bean is built from the downloaded offer, so a video cached
                            // while the page downloaded counts as available.
                            ArrayList<Offer> offers = new ArrayList<>();
                            offers.add(mOffer);
                            AdOffer readyOffer = createOfferBeans(context, offers).get(0);
                            // Published only when the resource state and the video file both pass.
                            // Otherwise cacheListener publishes the bean once the video download
                            // finishes, because the page is cached by then.
                            if (readyOffer.isAvailable() && isPlayIconVideoCached(context, mOffer.getCampaignid(),
                                    mOffer.getCreativeid(), mOffer.getVersion())) {
                                readyOffers.put(placementId, readyOffer);
                                if (playIconAdListener != null) {
                                    playIconAdListener.onPlayIconAdAvailabilityChanged(placementId, true, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        // A failed page download only deletes the partial file; no record is saved
                        // and no listener is told.
                        if ((Offer) request.getTag() == null) {
                            return;
                        }
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        ZipDownloader.getInstance().enqueue(request);
    }

    /**
     * Downloads a cutscene video on ZipDownloader. Nothing is recorded on success; on later calls
     * downloadLoadingVideo decides by hashing the file.
     */
    private static void downloadLoadingVideoFile(Context context, LoadingVideo loadingVideo) {
        Uri sourceUri = Uri.parse(loadingVideo.getUrl());
        if (sourceUri == null) {
            return;
        }
        Uri destinationUri = Uri.parse(getLoadingVideoPath(context, loadingVideo));
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(loadingVideo)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        LoadingVideo info = (LoadingVideo) request.getTag();
                        if (info == null) {
                            return;
                        }
                        String localPath = request.getDestination().toString();
                        boolean fileReady = FileChecker.verifyMd5(localPath, info.getMd5());
                        if (!fileReady) {
                            StorageUtils.deleteFile(localPath);
                        }
                        // A .zip that passed md5 but fails to extract is deleted; a non-zip file
                        // that passed md5 is kept as downloaded.
                        if (request.getDestination().toString().endsWith(".zip") && fileReady
                                && !ZipUtils.unzip(new File(request.getDestination().toString()), null)) {
                            StorageUtils.deleteFile(localPath);
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        if (request.getTag() == null) {
                            return;
                        }
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        ZipDownloader.getInstance().enqueue(request);
    }

    /**
     * Downloads lead content on ZipDownloader. After md5 passes, archives are extracted and a
     * cache record pointing at the page is stored; a file that fails md5 is deleted and nothing is
     * recorded.
     */
    private static void downloadLeadContentFile(Context context, Offer offer) {
        Uri sourceUri = Uri.parse(offer.getLead_content_url());
        if (sourceUri == null) {
            return;
        }
        Uri destinationUri = Uri.parse(getLeadContentPath(context, offer));
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        String localPath = request.getDestination().toString();
                        boolean fileReady = FileChecker.verifyMd5(localPath, mOffer.getLead_content_md5());
                        if (!fileReady) {
                            StorageUtils.deleteFile(localPath);
                        } else {
                            if (request.getDestination().toString().endsWith(".zip") && fileReady) {
                                // the archive is removed after extraction either way, and one that
                                // fails to extract records nothing
                                boolean unzipped = ZipUtils.unzip(new File(request.getDestination().toString()), null);
                                StorageUtils.deleteFile(localPath);
                                if (!unzipped) {
                                    return;
                                }
                            }
                            // Example of the recorded path: .../localLeadContent/c1/page.zip
                            // becomes .../localLeadContent/c1/page/index.html; a non-zip path is
                            // recorded unchanged.
                            CacheLeadContentBean record = new CacheLeadContentBean();
                            if (localPath != null && localPath.endsWith(".zip")) {
                                int lastIndexOf = localPath.lastIndexOf(".");
                                if (lastIndexOf >= 0) {
                                    localPath = localPath.substring(0, lastIndexOf) + "/index.html";
                                }
                            }
                            record.setLeadContentPath(localPath);
                            record.setUpdateTime(System.currentTimeMillis() + "");
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(record, 1);
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        if ((Offer) request.getTag() == null) {
                            return;
                        }
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        ZipDownloader.getInstance().enqueue(request);
    }

    /**
     * Downloads an ad wall animation archive to getCoinH5Path on ZipDownloader and extracts it
     * when md5 passes.
     */
    private static void downloadAdWallZip(Context context, AppwallAnimation animation, String url, String md5) {
        Uri sourceUri = Uri.parse(url);
        if (sourceUri == null) {
            return;
        }
        Uri destinationUri = Uri.parse(getCoinH5Path(context, url));
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(animation)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        AppwallAnimation mAnimation = (AppwallAnimation) request.getTag();
                        if (mAnimation == null) {
                            return;
                        }
                        String localPath = request.getDestination().toString();
                        boolean fileReady = FileChecker.verifyMd5(localPath, mAnimation.getMd5());
                        if (!fileReady) {
                            StorageUtils.deleteFile(localPath);
                        }
                        if (request.getDestination().toString().endsWith(".zip") && fileReady
                                && !ZipUtils.unzip(new File(request.getDestination().toString()), null)) {
                            StorageUtils.deleteFile(localPath);
                        }
                        // The md5 is saved whenever the file verified, even if extraction then
                        // failed and the archive was deleted. In that case downloadAdWallFile
                        // finds no file and queues the archive again.
                        if (fileReady) {
                            ImpressionDataBuilder.setCoincard(context, mAnimation.getId() + "", mAnimation.getMd5());
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        if ((AppwallAnimation) request.getTag() == null) {
                            return;
                        }
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        ZipDownloader.getInstance().enqueue(request);
    }

    /**
     * Downloads one cover image, choosing its URL by the same rules as downloadCovers and
     * getCoverPath. Success stores a cover record with the path, and failure deletes the partial
     * file.
     */
    private static void downloadCover(Context context, Offer offer, int coverType) {
        String url = "";
        if (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1 && coverType == 3) {
            url = offer.getIgeVideoCoverUrl();
        } else if (coverType == 2) {
            url = offer.getIgeVideoCoverUrl();
        } else if (coverType == 4) {
            url = offer.getCommentAvatarUrl();
        } else {
            url = offer.getWallIcon();
        }
        Uri sourceUri = Uri.parse(url);
        if (sourceUri == null) {
            return;
        }
        Uri destinationUri = Uri.parse(getCoverPath(context, offer, coverType));
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        // No md5 check is made; any completed download is recorded.
                        String localPath = request.getDestination().toString();
                        CacheRecord record = new CacheRecord();
                        record.setCoverPath(localPath);
                        record.setCreateTime(System.currentTimeMillis() + "");
                        record.setUpdateTime(System.currentTimeMillis() + "");
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(record, 1);
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        if ((Offer) request.getTag() == null) {
                            return;
                        }
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        ZipDownloader.getInstance().enqueue(request);
    }

    /**
     * Downloads an endcard archive to localEndcard/<id>/data.zip and extracts it. Only a file that
     * passes md5 and extracts is recorded, with its md5 saved under the endcard id and an endcard
     * cache row written.
     */
    private static void downloadEndcard(Context context, Offer offer) {
        String endcardId = offer.getEndcardId();
        offer.getEndcardMd5();
        Uri sourceUri = Uri.parse(offer.getEndcardUrl());
        if (sourceUri == null) {
            return;
        }
        String localPath = getEndcardPath(context, endcardId);
        File file = null;
        try {
            file = new File(localPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An existing archive blocks the download; downloadEndcards deletes stale archives before
        // calling here.
        if (TextUtils.isEmpty(localPath) || (file != null && file.exists())) {
            return;
        }
        Uri destinationUri = Uri.parse(localPath);
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        String path = request.getDestination().toString();
                        String endcardMd5 = mOffer.getEndcardMd5();
                        boolean fileReady = FileChecker.verifyMd5(path, endcardMd5);
                        if (!fileReady) {
                            StorageUtils.deleteFile(path);
                        }
                        boolean unzipped = false;
                        if (request.getDestination().toString().endsWith(".zip") && fileReady) {
                            unzipped = ZipUtils.unzip(new File(request.getDestination().toString()), null);
                            if (!unzipped) {
                                StorageUtils.deleteFile(path);
                            }
                        }
                        // The archive is kept after extraction, so downloadEndcards can find it
                        // later and compare the saved md5.
                        if (fileReady && unzipped) {
                            ImpressionDataBuilder.setEndcard(context, endcardId, endcardMd5);
                            CacheEndcardBean record = new CacheEndcardBean();
                            record.setCoverPath(path);
                            record.setCreateTime(System.currentTimeMillis() + "");
                            record.setUpdateTime(System.currentTimeMillis() + "");
                            DataBaseStorage.getInstance(context).inserOrUpdateEndcardCache(record, 1);
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        if ((Offer) request.getTag() == null) {
                            return;
                        }
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        ZipDownloader.getInstance().enqueue(request);
    }

    /**
     * Downloads a lead video to the type 5 path on IgeVideoDownloader and stores both download
     * statuses on the cache row: 0 when md5 passes, 4 when it fails, and 1 on a transport failure.
     */
    private static void downloadLeadVideo(Context context, Offer offer) {
        Uri sourceUri = Uri.parse(offer.getIge_leadvideo_offline_url());
        if (sourceUri == null) {
            return;
        }
        String localPath = getLocalFilePath(context, offer, 5);
        File file = null;
        try {
            file = new File(localPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(localPath) || (file != null && file.exists())) {
            return;
        }
        Uri destinationUri = Uri.parse(localPath);
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        String path = request.getDestination().toString();
                        boolean fileReady = FileChecker.verifyMd5(path, mOffer.getIge_leadvideo_md5());
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        if (fileReady) {
                            cacheResource.setStatusDownloadLeadVideo(0);
                            cacheResource.setStatusDownload(0);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 0);
                        } else {
                            cacheResource.setStatusDownload(4);
                            cacheResource.setStatusDownloadLeadVideo(4);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 4);
                            StorageUtils.deleteFile(path);
                        }
                        if (request.getDestination().toString().endsWith(".zip") && fileReady
                                && !ZipUtils.unzip(new File(request.getDestination().toString()), null)) {
                            StorageUtils.deleteFile(path);
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        cacheResource.setStatusDownload(1);
                        cacheResource.setStatusDownloadLeadVideo(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 1);
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        IgeVideoDownloader.getInstance().enqueue(request);
    }

    /**
     * Downloads a recover video to the type 6 path on IgeVideoDownloader. On success, sizes are
     * taken from the IGE landscape file size and the recover-specific storage call is used. An md5
     * failure records status 4 and a transport failure status 1, both through the common storage
     * call.
     */
    private static void downloadRecoverVideo(Context context, Offer offer) {
        Uri sourceUri = Uri.parse(offer.getIgeOfflineUrl());
        if (sourceUri == null) {
            return;
        }
        String localPath = getLocalFilePath(context, offer, 6);
        File file = null;
        try {
            file = new File(localPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(localPath) || (file != null && file.exists())) {
            return;
        }
        Uri destinationUri = Uri.parse(localPath);
        if (destinationUri == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        String path = request.getDestination().toString();
                        boolean fileReady = FileChecker.verifyMd5(path, mOffer.getIgeLandscapeOffmd5());
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        cacheResource.setApp_size(mOffer.getIgeLandscapeFilesize());
                        cacheResource.setIge_leadvideo_filesize(mOffer.getIgeLandscapeFilesize());
                        if (fileReady) {
                            cacheResource.setStatusDownloadLeadVideo(0);
                            cacheResource.setStatusDownload(0);
                            DataBaseStorage.getInstance(context).insertRecoverOrUpdateCacheStatus(cacheResource, 0);
                        } else {
                            cacheResource.setStatusDownload(4);
                            cacheResource.setStatusDownloadLeadVideo(4);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 4);
                            StorageUtils.deleteFile(path);
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        cacheResource.setStatusDownload(1);
                        cacheResource.setStatusDownloadLeadVideo(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 1);
                        StorageUtils.deleteFile(request.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        IgeVideoDownloader.getInstance().enqueue(request);
    }

    /**
     * A cached resource counts as valid only when every check passes, in this order. A record must
     * exist with the offer's version, and the cached file must match the expected md5. The
     * recorded status must be 0 and the file must exist. For offer type 1, an extracted
     * data/index.html must also sit next to the archive.
     */
    private static boolean isCacheValid(final Offer offer, CacheResource cacheResource) {
        if (cacheResource == null || !TextUtils.equals(offer.getVersion(), cacheResource.getVersion())) {
            return false;
        }
        String md5 = "";
        // The IGE landscape md5 applies when the offer is an IGE video or has an offline URL,
        // matching the URL loadOffer downloads in that case.
        if (offer.getIgeVideoType() == 1 || !TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
            md5 = offer.getIgeLandscapeOffmd5();
        } else {
            md5 = offer.getMdfive();
        }
        if (!FileChecker.verifyMd5(cacheResource.getCachePath(), md5)) {
            return false;
        }
        if (cacheResource.getStatusDownload() != 0) {
            return false;
        }
        File file = new File(cacheResource.getCachePath());
        if (file == null || !file.exists()) {
            return false;
        }
        if (offer.getOfferType() == 1) {
            // Example: cache path .../localZip/c_k_v/data.zip requires
            // .../localZip/c_k_v/data/index.html.
            File index = new File(file.getParentFile().getAbsolutePath() + "/data/index.html");
            if (index == null || !index.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the matching downloader reports a status other than STATUS_NOT_FOUND
     * for the URL, that is, the URL is already known to the queue; callers then skip it. Offer
     * types not listed keep the starting value STATUS_NOT_FOUND and so are never reported as
     * queued.
     */
    private static boolean isResourceQueued(Offer offer) {
        int status = DownloadRequest.STATUS_NOT_FOUND;
        // && binds tighter than ||, so this reads as type 1, or type 2, or type 3 with IGE video
        // type 1; those are looked up in DownloadManager, and type 4 in LeadDownloader.
        if (offer.getOfferType() == 1
                || offer.getOfferType() == 2
                || offer.getOfferType() == 3 && offer.getIgeVideoType() == 1) {
            if (offer.getIgeVideoType() == 1) {
                status = DownloadManager.getInstance().getStatus(offer.getIgeOfflineUrl());
            } else {
                status = DownloadManager.getInstance().getStatus(offer.getResourceUrl());
            }
        } else if (offer.getOfferType() == 4) {
            status = LeadDownloader.getInstance().getStatus(offer.getResourceUrl());
        }
        return status != DownloadRequest.STATUS_NOT_FOUND;
    }

    /**
     * The lead and recover checks both ask IgeVideoDownloader, each about a different URL of the
     * offer.
     */
    private static boolean isLeadVideoQueued(Offer offer) {
        return IgeVideoDownloader.getInstance().getStatus(offer.getIge_leadvideo_offline_url()) != DownloadRequest.STATUS_NOT_FOUND;
    }


    private static boolean isRecoverVideoQueued(Offer offer) {
        return IgeVideoDownloader.getInstance().getStatus(offer.getIgeOfflineUrl()) != DownloadRequest.STATUS_NOT_FOUND;
    }

    /**
     * Creates all the maps and a dedicated handler thread. readyOffers and showingOffers are
     * static, so constructing another instance replaces them and drops the entries the earlier
     * instance held.
     */
    public OfferManager() {
        offersByPlacement = new ConcurrentHashMap<>();
        pendingOffers = new ConcurrentHashMap<>();
        adWallPlayableOffers = new ConcurrentHashMap<>();
        readyOffers = new ConcurrentHashMap<>();
        creativeIdByPlacement = new ConcurrentHashMap<>();
        showingOffers = new ConcurrentHashMap<>();
        placementFlags = new ConcurrentHashMap<>();
        sessionIdByPlacement = new ConcurrentHashMap<>();
        recoverOffersByKey = new ConcurrentHashMap<>();
        cachedOffersByPlacement = new ConcurrentHashMap<>();
        cachedAdWallOffers = new ConcurrentHashMap<>();
        handlerThread = new HandlerThread("OfferManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        zipDownloader = ZipDownloader.getInstance();
        videoDownloader = DownloadManager.getInstance();
        leadDownloader = LeadDownloader.getInstance();
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        this.rewardedAdListener = listener;
    }

    public void setAdWallListener(AdWallListener adWallListener) {
        this.adWallListener = adWallListener;
    }

    public void setPlayIconAdListener(PlayIconAdListener playIconAdListener) {
        OfferManager.playIconAdListener = playIconAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void setBgameAdListener(BgameAdListener bgameAdListener) {
        this.bgameAdListener = bgameAdListener;
    }

    /**
     * Stores the context and user id, and registers the connectivity receiver on the application
     * context the first time a context is given. Synchronized together with loadInitOffers, which
     * calls it.
     */
    public synchronized void init(Context context, String appId, String userId) {
        this.userId = userId;
        this.context = context;
        if (networkReceiver == null && this.context != null) {
            networkReceiver = new NetworkStateReceiver(this.context, this);
            this.context.getApplicationContext().registerReceiver(networkReceiver, new
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Runs init, then starts the startup fetch on TaskExecutor when online; an offline call only
     * initialises. Exceptions and OutOfMemoryError from creating the task are printed, not thrown.
     */
    public synchronized void loadInitOffers(Context context, String appId, String userId) {
        init(context, appId, userId);
        if (ImpressionDataBuilder.isNetworkConnected(this.context)) {
            try {
                InitOffersTask initOffersTask = new InitOffersTask();
                TaskExecutor.execute(initOffersTask);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the context stored by init; does nothing while offline.
     */
    public void loadRecoverOffers() {
        if (ImpressionDataBuilder.isNetworkConnected(this.context)) {
            try {
                RecoverOffersTask recoverOffersTask = new RecoverOffersTask("");
                TaskExecutor.execute(recoverOffersTask);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs AdWallTask on a new thread rather than on TaskExecutor. The task's constructor sets
     * currentPlacementId right away, even if the fetch later fails.
     */
    public void loadAdWall(String placementId) {
        if (ImpressionDataBuilder.isNetworkConnected(context)) {
            try {
                AdWallTask addWallTask = new AdWallTask(placementId);
                new Thread(addWallTask).start();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public void loadRewardedAd(String placementId) {
        if (ImpressionDataBuilder.isNetworkConnected(context)) {
            try {
                RewardedTask rewardedTask = new RewardedTask(placementId);
                TaskExecutor.execute(rewardedTask);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a new thread, like loadAdWall.
     */
    public void loadInterstitialAd(String placementId) {
        if (ImpressionDataBuilder.isNetworkConnected(context)) {
            try {
                InterstitialTask interstitialTask = new InterstitialTask(placementId);
                new Thread(interstitialTask).start();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public void loadPlayIconAd(String placementId) {
        if (ImpressionDataBuilder.isNetworkConnected(context)) {
            try {
                PlayIconTask playIconTask = new PlayIconTask(placementId);
                TaskExecutor.execute(playIconTask);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the ready rewarded bean once and then removes it. Offline, it reports a show failure;
     * a placement with no ready bean returns silently. Afterwards the placement is reported
     * unavailable and its reason code cleared, so a new RewardedTask is needed before the next
     * show.
     */
    public synchronized void showRewardedAd(final String placementId) {
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            rewardedAdListener.onRewardedAdShowFailed(placementId,
                    MessageBuilder.buildShowFailedMessage("Rewarded Video"));
            return;
        }

        if (readyOffers == null || readyOffers.get(placementId) == null) {
            return;
        }
        EndCardStyle endcardStyle = AdSdkController.getInstance().getOfferConfig(placementId);
        String clickUrl = "";
        if (endcardStyle != null) {
            clickUrl = endcardStyle.getUrl();
        }
        // Clearing the final jump URL lets recordOfferClick's callback store the URL of this
        // show's first click.
        ImpressionDataBuilder.setFinalJumpUrl(context, "");
        readyOffers.get(placementId).show(context, placementId, false, clickUrl,
                0, 0, -1, 0, 1, null);
        Offer currentOffer = readyOffers.get(placementId).getOffer();
        // exposure uuId
        String impressionId = ImpressionDataBuilder.getShowUuid(context, 0, placementId);
        // Reports the show with the impression id for ad kind 0, the same id isRewardedAvailable
        // uses for its events.
        AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "show", 0, "1", "", -1,
                currentOffer != null ? currentOffer.getAb_flag() : 0,
                (currentOffer != null ? currentOffer.getOfferid() : ""));
        readyOffers.remove(placementId);
        rewardedAdListener.onRewardedAdAvailabilityChanged(placementId, false,
                MessageBuilder.buildAlreadyShownMessage(" The Placement Has the show once ."));
        ImpressionDataBuilder.setPrefString(context, placementId, "");
    }

    /**
     * Same flow as showRewardedAd with ad kind 4, except that the final jump URL is not cleared
     * and no availability change is reported.
     */
    public void showInterstitialAd(final String placementId) {
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            interstitialAdListener.onSenInterstitialFailed(placementId,
                    MessageBuilder.buildShowFailedMessage("Interstitial Video"), true);
            return;
        }

        if (readyOffers == null || readyOffers.get(placementId) == null) {
            return;
        }
        EndCardStyle endcardStyle = AdSdkController.getInstance().getOfferConfig(placementId);
        String clickUrl = "";
        if (endcardStyle != null) {
            clickUrl = endcardStyle.getUrl();
        }
        readyOffers.get(placementId).show(context, placementId, false, clickUrl,
                0, 0, -1, 4, 1, null);
        Offer currentOffer = readyOffers.get(placementId).getOffer();
        // exposure uuId
        String impressionId = ImpressionDataBuilder.getShowUuid(context, 4, placementId);
        AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "show", 0, "1", "", -1,
                currentOffer != null ? currentOffer.getAb_flag() : 0,
                (currentOffer != null ? currentOffer.getOfferid() : ""));
        readyOffers.remove(placementId);
        ImpressionDataBuilder.setPrefString(context, placementId, "");
    }

    /**
     * Launches the offer wall from the placement's current beans. Calls within 500 ms of a
     * previous one are ignored, and empty lists are passed on as null. Without beans, the wall
     * listener gets a show failure.
     */
    public void openAdWall(String placementId, String rewardedSoundValue, String rewardedValue) {
        if (ThrottledClickListener.isTooFrequent(500L)) {
            return;
        }
        if (offersByPlacement != null && offersByPlacement.get(placementId) != null) {
            ArrayList<AdOffer> offers = offersByPlacement.get(placementId);
            // The snapshot keeps the lists the wall was opened with. A playable subset from an
            // earlier open stays when the placement has none now.
            cachedOffersByPlacement.put(placementId, offers);
            if (adWallPlayableOffers != null && adWallPlayableOffers.get(placementId) != null) {
                ArrayList<AdOffer> temOffers = adWallPlayableOffers.get(placementId);
                cachedAdWallOffers.put(placementId, temOffers);
            }
            ArrayList<AdOffer> wallOffers = cachedOffersByPlacement != null
                    && cachedOffersByPlacement.get(placementId) != null
                    && cachedOffersByPlacement.get(placementId).size() > 0 ? cachedOffersByPlacement.get(placementId) : null;
            ArrayList<AdOffer> playableOffers = cachedAdWallOffers != null
                    && cachedAdWallOffers.get(placementId) != null
                    && cachedAdWallOffers.get(placementId).size() > 0 ? cachedAdWallOffers.get(placementId) : null;
            OfferWallActivity.launchOfferWall(context, placementId, userId, rewardedSoundValue,
                    rewardedValue, wallOffers, playableOffers);
        } else if (adWallListener != null) {
            adWallListener.onAdWallShowFailed(placementId,
                    MessageBuilder.buildNoAdsMessage(" Ad Wall no ads show "));
        }
    }

    /**
     * The play icon's video started by itself: the offer moves from ready to showing, counts as
     * shown, and its impression is reported.
     */
    public void handleAutoPlay(Activity activity, String placementId, String uuid, Offer offer) {
        AdOffer adOffer = readyOffers.remove(placementId);
        // When nothing was ready, the show is still counted and reported, but nothing moves to
        // showingOffers, so a later click finds no showing bean.
        if (adOffer != null) {
            showingOffers.put(placementId, adOffer);
        }
        CappingManager.recordOfferShow(activity, offer.getCampaignid());
        AdSdkController.getInstance().reportImpression(placementId, offer.getCampaignid(), offer.getOfferid(),
                offer.getAdImpressionUrl(), "4", 0, true, false, 2, -1, offer.getNewSessionId(), offer.getReq_id(),
                DeviceInfo.isPingDone(), DeviceInfo.getIp(), 0, "", "", "", offer, null);
    }

    /**
     * Shared holder for the clicked offer, reused by the showing branch of handlePlayIconClick;
     * its show limit argument is 0.
     */
    AdOffer currentClickOffer = new AdOffer(0);
    /**
     * Cleared on each click and then set to the final jump URL by the click callback.
     */
    private String clickSessionId;

    public void setClickSessionId(String sessionId) {
        this.clickSessionId = sessionId;
    }

    // click Offer icon interface
    public void recordOfferClick(Context context, String placementId, String label, Offer offer) {

        // Each click gives the offer a new random session id before the click is tracked and
        // followed. The callback keeps the first final jump URL until showRewardedAd clears it,
        // and stores that URL per placement for later play-icon clicks.
        String newSessionId = UUID.randomUUID().toString();
        offer.setNewSessionId(newSessionId);
        offer.setSessionIdBeforeAppendScenesAndLevel(newSessionId);
        // Reset Placement SessionId
        clickSessionId = "";
        // Collection Placement Clicks
        EventTracker.getInstance(context).trackAdClick(placementId, label, offer.getOfferid(),
                NetworkUtils.getNetworkCode(context), "4",
                -1, newSessionId, "6");
        AdSdkController.getInstance().trackOfferClick(System.currentTimeMillis(), placementId, offer.getAdClickUrl(),
                offer.getAppstore_url(), offer.getPkg_name(), "-1", false, 2,
                -1, offer.getNewSessionId(), offer.getReq_id(), offer, new AdSdkController.ShowUrlCallback() {
                    @Override
                    public void onShowUrl(String url, String deepLink) {
                        String storedSession = "";
                        // Only the first URL is saved; later callbacks reuse it. Example: clicks
                        // resolving to u1 and then u2 both store u1.
                        if (TextUtils.isEmpty(ImpressionDataBuilder.getFinalJumpUrl(OfferManager.this.context))) {
                            ImpressionDataBuilder.setFinalJumpUrl(OfferManager.this.context, url);
                            storedSession = url;
                        } else {
                            storedSession = ImpressionDataBuilder.getFinalJumpUrl(OfferManager.this.context);
                        }

                        clickSessionId = storedSession;
                        sessionIdByPlacement.put(placementId, storedSession);
                    }
                });
    }

    // interface to handle click event
    public void handlePlayIconClick(String placementId, String adTypeStr) {
        // Handles a tap on a play icon. A showing bean is consumed: it is reported, opened through
        // handleOfferClick when playicon_type is "1" or by showing the bean otherwise, then
        // removed with an unavailable notice. Without a showing bean, a ready bean is reported and
        // opened through handleOfferClick but stays in readyOffers.
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            return;
        }
        if (showingOffers != null && showingOffers.get(placementId) != null) {
            AdOffer currentOffer = showingOffers.get(placementId);
            currentClickOffer.setOffer(currentOffer.getOffer());
            String ad_type = currentOffer.getOffer().getPlayicon_type();
            // fromType is 0 for playicon_type "1" and 1 for any other value, including null;
            // reportClickEvent sends it as the flag.
            int fromType = 1;
            if ("1".equals(ad_type)) {
                fromType = 0;
            }
            reportClickEvent(placementId, showingOffers.get(placementId).getOffer().getOfferid(),
                    showingOffers.get(placementId).getOffer().getCampaignid(), fromType);
            EndCardStyle endcardStyle = AdSdkController.getInstance().getOfferConfig(placementId);
            String clickUrl = "";
            if (endcardStyle != null) {
                clickUrl = endcardStyle.getUrl();
            }
            if ("1".equals(ad_type)) {
                // self-reliance advertisement
                String clickUrlStr = currentClickOffer.getOffer().getAdClickUrl();
                String storedSession = "";
                // The session stored by recordOfferClick's callback, or an empty string when that
                // placement has had no click yet.
                if (sessionIdByPlacement.containsKey(placementId)) {
                    storedSession = sessionIdByPlacement.get(placementId);
                }
                // Click icon statistics
                EventTracker.getInstance(context).trackClickResult(placementId,
                        ImpressionDataBuilder.getShowUuid(context, 2, placementId),
                        currentClickOffer.getOffer().getNewSessionId(), 0);
                AdSdkController.getInstance().handleOfferClick(ad_type, placementId, currentClickOffer.getOffer().getCampaignid(),
                        currentClickOffer.getOffer().getOfferid(), clickUrlStr, currentClickOffer.getOffer().getAppstore_url(), -1, "7",
                        storedSession, "4", false, 2, currentClickOffer.getOffer().getNewSessionId(),
                        currentClickOffer.getOffer().getReq_id(), false, currentClickOffer.getOffer().getAbClickUrl(),
                        currentClickOffer.getOffer().getAbClickTaskJson(), "", null, currentClickOffer.getOffer());
            } else {
                // Click icon statistics,The third party
                EventTracker.getInstance(context).trackClickResult(placementId,
                        ImpressionDataBuilder.getShowUuid(context, 2, placementId),
                        currentClickOffer.getOffer().getNewSessionId(), 1);
                // Normal advertising model
                showingOffers.get(placementId).show(context, placementId, false, clickUrl,
                        0, 0, -1, 2, 1, null);
            }
            playIconAdListener.onPlayIconAdClicked(placementId,
                    showingOffers.get(placementId).getOffer().getCampaignid());
            showingOffers.remove(placementId);
            playIconAdListener.onPlayIconAdAvailabilityChanged(placementId, false,
                    MessageBuilder.buildAlreadyShownMessage(" The Placement Has the show once ."));
        } else {
            if (currentClickOffer != null && currentClickOffer.getOffer() != null && readyOffers != null
                    && readyOffers.get(placementId) != null) {
                String clickUrlStr = readyOffers.get(placementId).getOffer().getAdClickUrl();
                reportClickEvent(placementId, readyOffers.get(placementId).getOffer().getOfferid(),
                        readyOffers.get(placementId).getOffer().getCampaignid(), 0);
                String ad_type = readyOffers.get(placementId).getOffer().getPlayicon_type();
                // Click icon statistics
                EventTracker.getInstance(context).trackClickResult(placementId,
                        ImpressionDataBuilder.getShowUuid(context, 2, placementId),
                        readyOffers.get(placementId).getOffer().getNewSessionId(), 0);
                String storedSession = "";
                if (sessionIdByPlacement.containsKey(placementId)) {
                    storedSession = sessionIdByPlacement.get(placementId);
                }
                // Click button uploaded session
                AdSdkController.getInstance().handleOfferClick(ad_type, placementId, readyOffers.get(placementId).getOffer().getCampaignid(),
                        readyOffers.get(placementId).getOffer().getOfferid(), clickUrlStr, readyOffers.get(placementId).getOffer().getAppstore_url(), -1,
                        "7", storedSession, "4", true, 2, readyOffers.get(placementId).getOffer().getNewSessionId(),
                        readyOffers.get(placementId).getOffer().getReq_id(), false, readyOffers.get(placementId).getOffer().getAbClickUrl(),
                        readyOffers.get(placementId).getOffer().getAbClickTaskJson(), "", null, readyOffers.get(placementId).getOffer());
                playIconAdListener.onPlayIconAdClicked(placementId, readyOffers.get(placementId).getOffer().getCampaignid());
            }
        }
    }

    /**
     * @param fromType: 0--self run, 1----third party
     */
    private void reportClickEvent(String placementId, String offerId, String campaignId, int fromType) {
        // Sends an "ibclick" event built on the common parameters, with the play-icon impression
        // id. JSON and tracking errors are printed and swallowed.
        try {
            JSONObject jsonObject = CommonParams.getInstance().buildCommonJson();
            jsonObject.put("uuid",
                    ImpressionDataBuilder.getShowUuid(context, 2, placementId));
            jsonObject.put("placement_id", placementId);
            jsonObject.put("offer_id", offerId);
            jsonObject.put("campaign_id", campaignId);
            jsonObject.put("flag", fromType);
            AdSdkController.getInstance().trackEvent(placementId,
                    new EventAnalyzeData("ibclick", 4, jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * download offer resource
     */
    protected static void loadOffer(Context context, Offer offer, CacheListener callback) {
        // Only offer types 1, 2 and 4, and type 3 with IGE video type 1, get a source URL; any
        // other type returns before a request is built. The IGE offline URL wins whenever the
        // offer is an IGE video or has one. Only URLs starting with "http" are accepted, and
        // spaces become %20.
        String url = "";
        Uri sourceUri = null;
        if (offer.getOfferType() == 1 || offer.getOfferType() == 2
                || offer.getOfferType() == 4
                || (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1)) {
            if (offer.getIgeVideoType() == 1 || !TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                url = offer.getIgeOfflineUrl();
            } else {
                url = offer.getResourceUrl();
            }
            if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                return;
            }
            sourceUri = Uri.parse(url.replaceAll(" ", "%20"));
        }
        // The destination depends on the offer type; a type getLocalFilePath does not list gives
        // an empty path and returns.
        String filePath = getLocalFilePath(context, offer, offer.getOfferType());
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Uri destinationUri = Uri.parse(filePath);
        if (sourceUri == null) {
            return;
        }
        DownloadRequest request = buildLoadRequest(context, sourceUri, destinationUri, offer, callback);
        // Play-icon resources (type 4) go to LeadDownloader, matching where isResourceQueued
        // looks them up. All others go to DownloadManager.
        if (offer.getOfferType() == 4) {
            LeadDownloader.getInstance().enqueue(request);
        } else {
            DownloadManager.getInstance().enqueue(request);
        }
    }

    /**
     * Builds the normal-priority request for loadOffer. Success verifies md5, extracts archives,
     * stores status 0 or 4 and tells the listener. Offers flagged as restarted also trigger a
     * re-cache of currentPlacementId with getAllOffers(1). Failures other than cancellation store
     * status 1 and tell the listener.
     */
    private static DownloadRequest buildLoadRequest(Context context, Uri sourceUri, Uri destinationUri, Offer offer, CacheListener callback) {
        return new DownloadRequest(sourceUri)
                .setHeaders(new RequestHeaders())
                .setTag(offer)
                .setDestination(destinationUri)
                .setPriority(DownloadRequest.Priority.NORMAL)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadRequest request) {
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        String localPath = request.getDestination().toString();
                        String md5 = "";
                        // offer and mOffer are the same object, the tag set on this request, so
                        // the md5 choice and its value agree.
                        if (offer.getIgeVideoType() == 1 || !TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                            md5 = mOffer.getIgeLandscapeOffmd5();
                        } else {
                            md5 = mOffer.getMdfive();
                        }
                        boolean fileReady = FileChecker.verifyMd5(localPath, md5);
                        if (!fileReady) {
                            StorageUtils.deleteFile(localPath);
                        }
                        boolean unzipped = false;
                        if (request.getDestination().toString().endsWith(".zip")
                                && fileReady) {
                            unzipped = ZipUtils.unzip(new File(request.getDestination().toString()), null);
                            if (!unzipped) {
                                StorageUtils.deleteFile(localPath);
                            }
                        } else if (request.getDestination().toString().endsWith(".mp4")) {
                            unzipped = true;
                        }
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        if (fileReady && unzipped) {
                            cacheResource.setStatusDownload(0);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 0);
                        } else {
                            cacheResource.setStatusDownload(4);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 4);
                        }
                        if (callback != null) {
                            callback.onCacheSuccess(mOffer.getCampaignid(), cacheResource, (fileReady && unzipped));
                        }
                        if (mOffer.isRestartedDownLoad()) {
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    OfferManager offerManager = AdSdkController.getInstance().adHelper;
                                    // The re-cache uses the listener of AdSdkController's adHelper
                                    // instance, not the callback passed in.
                                    cacheOffers(AdSdkController.getInstance(), context,
                                            DataBaseStorage.getInstance(context).getAllOffers(1),
                                            currentPlacementId, false, AdSdkController.getInstance().adHelper.cacheListener);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(DownloadRequest request, int failureCode,
                                          String errorMessage) {
                        // A cancelled download returns before any record or listener update, and
                        // leaves the file in place.
                        if (failureCode == DownloadRequest.ERROR_CANCELLED) {
                            return;
                        }
                        final Offer mOffer = (Offer) request.getTag();
                        if (mOffer == null) {
                            return;
                        }
                        CacheResource cacheResource = buildCacheStatus(context, mOffer);
                        cacheResource.setStatusDownload(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheResource, 1);
                        if (callback != null) {
                            callback.onCacheFailed(mOffer.getCampaignid(),
                                    cacheResource);
                        }
                    }

                    @Override
                    public void onProgress(DownloadRequest request, long totalBytes,
                                           long downloadedBytes, int progress) {
                        if (progress < 3 || progress > 98) {
                            String desc = "";
                            try {
                                desc = request.getSourceUri().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds fresh beans for the given offers and queues their missing resources through
     * downloadAllOffers. For "INIT" nothing is cancelled; for other placements, downloadZips true
     * first cancels every DownloadManager request.
     */
    public static void cacheOffers(AdSdkController adSdkController, Context context, List<Offer> offers, String placementId, boolean downloadZips, CacheListener listener) {
        List<Offer> tempOffers = new ArrayList<>();
        if (offers == null || offers.size() == 0) {
            return;
        }
        // The settings strings are parsed as doubles, so a non-numeric value throws
        // NumberFormatException before any download is queued.
        String minRatio = "30";
        if (adSdkController.getSdkConfig() != null && adSdkController.getSdkConfig().getSettings() != null) {
            minRatio = adSdkController.getSdkConfig().getSettings().getVideoCacheSize();
        }
        String maxRatio = "0";
        if (adSdkController.getSdkConfig() != null && adSdkController.getSdkConfig().getSettings() != null) {
            maxRatio = adSdkController.getSdkConfig().getSettings().getCacheRatio();
        }
        Double ratio = FileUtils.randomInRange(Double.parseDouble(minRatio), Double.parseDouble(maxRatio));
        double time = 0;
        tempOffers.addAll(offers);
        if (TextUtils.equals(placementId, "INIT")) {
            List<AdOffer> list = createOfferBeans(context, tempOffers);
            ConcurrentHashMap<String, ArrayList<AdOffer>> temOfferMap = new ConcurrentHashMap<>();
            temOfferMap.put(placementId, (ArrayList<AdOffer>) list);
            downloadAllOffers(context, temOfferMap, listener);
        } else {
            if (downloadZips) {
                DownloadManager.getInstance().cancelAll();
            }
            for (Offer offer : tempOffers) {
            }
            List<AdOffer> list = createOfferBeans(context, tempOffers);
            ConcurrentHashMap<String, ArrayList<AdOffer>> temOfferMap = new ConcurrentHashMap<>();
            temOfferMap.put(placementId, (ArrayList<AdOffer>) list);
            downloadAllOffers(context, temOfferMap, listener);
        }
    }

    /**
     * Wraps each offer in a bean, with the show limit from AdSdkController, the label set to the
     * campaign id, the position set to the IGE video type, and the cache resource stored for it.
     * The state is AVAILABLE or NOT_AVAILABLE from isCacheValid. A null list gives an empty list,
     * and the result is an ArrayList, which callers cast to.
     */
    public static List<AdOffer> createOfferBeans(Context context, final List<Offer> offers) {
        List<AdOffer> list = new ArrayList<>();
        for (int i = 0; offers != null && i < offers.size(); i++) {
            Offer offer = offers.get(i);
            AdOffer entity = new AdOffer(AdSdkController.getInstance().getPlacementShowLimit());
            CacheResource cacheResource = DataBaseStorage.getInstance(context).getCacheResouceByOffer(offer);
            entity.label = offer.getCampaignid();
            entity.setPosition(offer.getIgeVideoType());
            entity.setOffer(offer);
            entity.setCacheResource(cacheResource);
            entity.setState(isCacheValid(entity.getOffer(), entity.getCacheResource()) ? AdOffer.OfferState.AVAILABLE
                    : AdOffer.OfferState.NOT_AVAILABLE);
            list.add(entity);
        }
        return list;
    }

    /**
     * Decides whether the placement's ready bean can be shown, and tracks an "isavailable" event
     * only when the outcome changes. The last outcome is stored per placement, as a reason code or
     * as the campaign id on success. Example: two false checks for a missing bean send one event
     * with code "1".
     */
    public boolean isRewardedAvailable(String placementId, Context context, int number) {
        // exposure uuId
        String impressionId = ImpressionDataBuilder.getShowUuid(context, 0, placementId);
        // Checks run in order: offline "5", no map "-1", no ready bean "1", a type 3 offer with
        // video switched off "2", types 1 and 2 with images switched off and the bean not
        // available "11" or "12", expired "4".
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            if (!"5".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "5");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "5", number, -1, "");
            }
            return false;
        }
        if (readyOffers == null) {
            // No offers
            if (!"-1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "-1");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "-1", number, -1, "");
            }
            return false;
        } else if (readyOffers.get(placementId) == null) {
            if (!"1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "1");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "1", number, -1, "");
            }
            return false;
        }
        int ad_type = 0;
        String offerid = "";
        if (readyOffers.get(placementId).getOffer() != null) {
            ad_type = readyOffers.get(placementId).getOffer().getOfferType();
            offerid = readyOffers.get(placementId).getOffer().getOfferid();
        }
        int switchFlag = AdSdkController.getInstance().getSdkConfig().getSettings().getSwitchFlag();
        // A type 3 offer is blocked when the video flag is 0, or when it is -1 and the config
        // switch is 0. Example: flag -1 with switch 1 passes and reports feature "3" on success.
        if ((ShowFlags.videoShowFlag == 0 || (switchFlag == 0 && ShowFlags.videoShowFlag == -1)) && ad_type == 3) {
            if (!"2".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "2");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "2", number, -1, offerid);
            }
            return false;
        }
        if ((ShowFlags.imageShowFlag == 0 || (switchFlag == 0 && ShowFlags.imageShowFlag == -1))
                && (ad_type == 1 || ad_type == 2)) {
            // Even with the image switch off, types 1 and 2 pass this step when their resource is
            // cached.
            if (readyOffers.get(placementId).isAvailable()) {
            } else {
                String switchFeature = "-1";
                if (ShowFlags.imageShowFlag == 0) {
                    switchFeature = "11"; // 被SDK关闭
                } else if (ShowFlags.imageShowFlag == -1) {
                    switchFeature = "12"; // 被后台开关关闭
                }
                if (!switchFeature.equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                    ImpressionDataBuilder.setPrefString(this.context, placementId, switchFeature);
                    AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", switchFeature, number, -1, offerid);
                }
                return false;
            }
        }
        // The expiry time comes from setPlacementTime in the load tasks; once it has passed, the
        // offer is refused.
        if (AdSdkController.getInstance().getPlacementTimeOut(placementId) < System.currentTimeMillis()) {
            // 广告返回时间超过服务器的设定时间。
            if (!"4".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "4");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "4", number, -1, offerid);
            }
            return false;
        } else {
            // On success the feature code tells which switch state let the offer through: 10 or 3
            // for video, 13 or 14 for image types 1 and 2, and 0 otherwise.
            String switchFeature = "0";
            if (ad_type == 3) {
                if (ShowFlags.videoShowFlag == 1) { // 被SDK开关打开
                    switchFeature = "10";
                } else if (ShowFlags.videoShowFlag == -1) { // 被后台开关打开
                    switchFeature = "3";
                }
            } else if (ad_type == 1 || ad_type == 2) {

                if (ShowFlags.imageShowFlag == 1) { // 被SDK开关打开
                    switchFeature = "13";
                } else if (ShowFlags.imageShowFlag == -1) { // 被后台开关打开
                    switchFeature = "14";
                }
            }
            if (readyOffers.get(placementId).getOffer() != null) {
                // Keyed by campaign id, so repeated successes with the same offer are tracked
                // once; a load task or a show clears the stored value.
                if (!readyOffers.get(placementId).getOffer().getCampaignid().equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                    ImpressionDataBuilder.setPrefString(this.context, placementId, (readyOffers.get(placementId).getOffer() != null ? readyOffers.get(placementId).getOffer().getCampaignid() : ""));
                    AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "1", switchFeature, number, -1, offerid);
                }
            }
            return true;
        }
    }

    /**
     * Same flow as isRewardedAvailable, with ad kind 4 ids. Image types 1 and 2 are refused with
     * code "8" whenever their resource is not cached, regardless of switches, and only type 3
     * reports a switch feature on success.
     */
    public boolean isInterstitialAvailable(String placementId, Context context, int number) {
        // exposure uuId
        String impressionId = ImpressionDataBuilder.getShowUuid(context, 4, placementId);
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            if (!"5".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "5");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "5", number, -1, "");
            }
            return false;
        }
        if (readyOffers == null) {
            // No offers
            if (!"-1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "-1");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "-1", number, -1, "");
            }
            return false;
        } else if (readyOffers.get(placementId) == null) {
            if (!"1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "1");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "1", number, -1, "");
            }
            return false;
        }
        int ad_type = 0;
        String offerid = "";
        if (readyOffers.get(placementId).getOffer() != null) {
            ad_type = readyOffers.get(placementId).getOffer().getOfferType();
            offerid = readyOffers.get(placementId).getOffer().getOfferid();
        }
        int switchFlag = AdSdkController.getInstance().getSdkConfig().getSettings().getSwitchFlag();
        if ((ShowFlags.videoShowFlag == 0 || (switchFlag == 0 && ShowFlags.videoShowFlag == -1)) && ad_type == 3) {
            if (!"2".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "2");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "2", number, -1, offerid);
            }
            return false;
        }
        if ((ad_type == 1 || ad_type == 2)) {
            if (readyOffers.get(placementId).isAvailable()) {
            } else {
                if (!"8".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                    ImpressionDataBuilder.setPrefString(this.context, placementId, "8");
                    AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "8", number, -1, offerid);
                }
                return false;
            }
        }
        if (AdSdkController.getInstance().getPlacementTimeOut(placementId) < System.currentTimeMillis()) {
            if (!"4".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "4");
                AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "0", "4", number, -1, offerid);
            }
            return false;
        } else {
            String switchFeature = "0";
            if (ad_type == 3) {
                if (ShowFlags.videoShowFlag == 1) { // 被SDK开关打开
                    switchFeature = "10";
                } else if (ShowFlags.videoShowFlag == -1) { // 被后台开关打开
                    switchFeature = "3";
                }
            }
            if (readyOffers.get(placementId).getOffer() != null) {
                if (!readyOffers.get(placementId).getOffer().getCampaignid().equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                    ImpressionDataBuilder.setPrefString(this.context, placementId, (readyOffers.get(placementId).getOffer() != null ? readyOffers.get(placementId).getOffer().getCampaignid() : ""));
                    AdSdkController.getInstance().trackOfferEvent(placementId, impressionId, "isavailable", 16, "1", switchFeature, number, -1, offerid);
                }
            }
            return true;
        }
    }

    public boolean isPlayIconAvailable(String placementId, String pid, int number) {
        // Checks the ready play-icon bean in order: offline "5", no map "-1", no ready bean "6",
        // bean without offer "1", expired "4", no page URL "-1", page not cached "7", resource not
        // available and video file missing "8", video flag 0 "2". pid is the impression id sent
        // with each event.
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            if (!"5".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "5");
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "5", number, -1, "");
            }
            return false;
        }
        // From here on, failure events are tracked only when pid is non-empty, each along with a
        // play-icon failure code; the offline and video-flag checks track regardless of pid.
        if (readyOffers == null) {
            // No offers
            if (!TextUtils.isEmpty(pid) && !"-1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "-1");
                EventTracker.getInstance(context).trackPlayIconFailure(placementId, pid, 5);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "-1", number, -1, "");
            }
            return false;
        } else if (readyOffers.get(placementId) == null) {
            if (!TextUtils.isEmpty(pid) && !"6".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "6");
                EventTracker.getInstance(context).trackPlayIconFailure(placementId, pid, 2);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "6", number, -1, "");
            }
            return false;
        } else if (readyOffers.get(placementId).getOffer() == null) {
            if (!TextUtils.isEmpty(pid) && !"1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "1");
                EventTracker.getInstance(context).trackPlayIconFailure(placementId, pid, 1);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "1", number, -1, "");
            }
            return false;
        }
        if (AdSdkController.getInstance().getPlacementTimeOut(placementId) < System.currentTimeMillis()) {
            if (!TextUtils.isEmpty(pid) && !"4".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "4");
                EventTracker.getInstance(context).trackPlayIconFailure(placementId, pid, 4);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "4", number, -1, "");
            }
            return false;
        }
        if (TextUtils.isEmpty(readyOffers.get(placementId).getOffer().getPlayicon_h5())) {
            if (!TextUtils.isEmpty(pid) && !"-1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "-1");
                EventTracker.getInstance(context).trackPlayIconFailure(placementId, pid, 5);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "-1", number, -1, "");
            }
            return false;
        }
        Offer offer = readyOffers.get(placementId).getOffer();
        if (offer != null && !isPlayIconCached(context, offer.getPlayicon_h5(), offer.getPlayicon_md5(), offer.getPlayicon_version())) {
            if (!TextUtils.isEmpty(pid) && !"7".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "7");
                EventTracker.getInstance(context).trackPlayIconFailure(placementId, pid, 3);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "7", number, -1, offer.getOfferid());
            }
            return false;
        }
        // The offer is refused only when the bean is not available and the video file is also
        // missing; either one passing is enough.
        if (offer != null && !readyOffers.get(placementId).isAvailable() && offer != null
                && !isPlayIconVideoCached(context, offer.getCampaignid(), offer.getCreativeid(), offer.getVersion())) {
            if (!TextUtils.isEmpty(pid) && !"8".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "8");
                EventTracker.getInstance(context).trackPlayIconFailure(placementId, pid, 2);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "8", number, -1, offer.getOfferid());
            }
            return false;
        }
        if (offer != null && ShowFlags.videoShowFlag == 0) {
            if (!"2".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "2");
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "2", number, -1, offer.getOfferid());
            }
            return false;
        }
        String switchFeature = "0";
        if (ShowFlags.videoShowFlag == 1) {
            switchFeature = "10"; //被SDK开关打开
        } else if (ShowFlags.videoShowFlag == -1) {
            switchFeature = "3"; //被后台开关打开
        }
        // Success is keyed by offer id, whereas the rewarded and interstitial checks key by
        // campaign id.
        if (offer != null && !offer.getOfferid().equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
            ImpressionDataBuilder.setPrefString(this.context, placementId, (offer != null ? offer.getOfferid() : ""));
            AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "1", switchFeature, number, -1, (offer != null ? offer.getOfferid() : ""));
        }
        return true;
    }

    /**
     * Requires a recorded placement time, a non-empty bean list and an unexpired placement; codes
     * "9", "1" and "4" mark each failure, and "5" marks offline. Success tracks nothing and stores
     * no code.
     */
    public boolean isAdWallAvailable(String placementId, String pid, int number) {
        if (!ImpressionDataBuilder.isNetworkConnected(context)) {
            if (!"5".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "5");
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "5", number, -1, "");
            }
            return false;
        }
        if (AdSdkController.getInstance().placementAdTime == null
                || AdSdkController.getInstance().placementAdTime.get(placementId) == null) {
            if (!TextUtils.isEmpty(pid) && !"9".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "9");
                EventTracker.getInstance(context).trackAdWallFailure(placementId, pid, 1);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "9", number, -1, "");
            }
            return false;
        }
        if (offersByPlacement == null || offersByPlacement.get(placementId) == null
                || offersByPlacement.get(placementId).size() <= 0) {
            if (!TextUtils.isEmpty(pid) && !"1".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "1");
                EventTracker.getInstance(context).trackAdWallFailure(placementId, pid, 2);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "1", number, -1, "");
            }
            return false;
        }
        if (AdSdkController.getInstance().getPlacementTimeOut(placementId) < System.currentTimeMillis()) {
            if (!TextUtils.isEmpty(pid) && !"4".equals(ImpressionDataBuilder.getPrefString(this.context, placementId, ""))) {
                ImpressionDataBuilder.setPrefString(this.context, placementId, "4");
                EventTracker.getInstance(context).trackAdWallFailure(placementId, pid, 3);
                AdSdkController.getInstance().trackOfferEvent(placementId, pid, "isavailable", 16, "0", "4", number, -1, "");
            }
            return false;
        }
        return true;
    }

    /**
     * On wifi, the missing resources of every placement are queued again. On other networks or
     * with no network, the zip, lead and video queues are paused; IgeVideoDownloader is not among
     * them.
     */
    @Override
    public void onNetworkStateChanged(boolean isAvailable) {
        if (isAvailable) {
            String currentNetwork = ImpressionDataBuilder.getNetworkType(context);
            if (TextUtils.equals(currentNetwork, "wifi")) {
                downloadAllOffers(context, offersByPlacement, cacheListener);
            } else {
                zipDownloader.pauseAll();
                leadDownloader.pauseAll();
                videoDownloader.pauseAll();
            }
        } else {
            zipDownloader.pauseAll();
            leadDownloader.pauseAll();
            videoDownloader.pauseAll();
        }
    }

    /**
     * Maps a resource kind to its file: 1 gives data.zip, 2 to 6 give video.mp4, and any other
     * value gives an empty string. Example: kind 1 for creative c, campaign k and version v gives
     * localZip/c_k_v/data.zip.
     */
    public static String getLocalFilePath(Context context, Offer offer, int coverType) {
        String fileName = "";
        if (coverType == 2) {
            fileName = getResourceCacheDir(context, offer, coverType) + "/video.mp4";
        } else if (coverType == 3) {
            fileName = getResourceCacheDir(context, offer, coverType) + "/video.mp4";
        } else if (coverType == 1) {
            fileName = getResourceCacheDir(context, offer, coverType) + "/data.zip";
        } else if (coverType == 4) {
            fileName = getResourceCacheDir(context, offer, coverType) + "/video.mp4";
        } else if (coverType == 5) {
            fileName = getResourceCacheDir(context, offer, coverType) + "/video.mp4";
        } else if (coverType == 6) {
            fileName = getResourceCacheDir(context, offer, coverType) + "/video.mp4";
        }
        return fileName;
    }

    /**
     * Each kind has its own storage folder with a <creative>_<campaign>_<version> subfolder, and
     * kinds 5 and 6 also append the video URL's file name without .mp4. Kinds not listed give an
     * empty string.
     */
    private static String getResourceCacheDir(Context context, Offer offer, int coverType) {
        String resouceCacheDirPath = "";
        if (coverType == 2) {
            resouceCacheDirPath = StorageUtils.getStoragePath(context, "localVideo") + "/"
                    + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (coverType == 3) {
            resouceCacheDirPath = StorageUtils.getStoragePath(context, "localIGEVideo") + "/"
                    + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (coverType == 5) {
            resouceCacheDirPath = StorageUtils.getStoragePath(context, "localIGEHeadVideo") + "/"
                    + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
            String url = offer.getIge_leadvideo_offline_url();
            if (url != null && !TextUtils.isEmpty(url)) {
                // Example: .../lead/abc.mp4 appends _abc. A URL without .mp4 gives endPos -1, so
                // the span is negative and the method returns an empty string. indexOf finds the
                // first .mp4 in the URL.
                int startPos = url.lastIndexOf("/");
                int endPos = url.indexOf(".mp4");
                if (startPos + 1 < 0 || endPos > url.length() || (endPos - (startPos + 1)) < 0) {
                    SenLogger.d("OfferManager", "getResouceCacheDirPathByOffer:  getIge_leadvideo_offline_url() return invalid url: " + url);
                    return "";
                } else {
                    resouceCacheDirPath = resouceCacheDirPath + "_"
                            + url.substring(startPos + 1, endPos);
                }
            }
        } else if (coverType == 1) {
            resouceCacheDirPath = StorageUtils.getStoragePath(context, "localZip") + "/"
                    + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (coverType == 4) {
            resouceCacheDirPath = StorageUtils.getStoragePath(context, "localPlayIconVideo") + "/"
                    + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (coverType == 6) {
            resouceCacheDirPath = StorageUtils.getStoragePath(context, "localRecoverVideo") + "/"
                    + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
            String url = offer.getIgeOfflineUrl();
            if (url != null && !TextUtils.isEmpty(url)) {
                int startPos = url.lastIndexOf("/");
                int endPos = url.indexOf(".mp4");
                if (startPos + 1 < 0 || endPos > url.length() || (endPos - (startPos + 1)) < 0) {
                    SenLogger.d("OfferManager", "getResouceCacheDirPathByOffer:  getIgeOfflineUrl() return invalid url: " + url);
                    return "";
                } else {
                    resouceCacheDirPath = resouceCacheDirPath + "_"
                            + url.substring(startPos + 1, endPos);
                }
            }
        }
        return resouceCacheDirPath;
    }

    /**
     * No separator is added between the folder and the file name; applyPlayIconInfo and
     * isPlayIconCached build the same string.
     */
    public static String getPlayIconH5Path(Context context, String playiconh5) {
        String file = "";
        file = StorageUtils.getStoragePath(context, "localPlayIconH5") + UrlUtils.toFileName(playiconh5);
        return file;
    }

    private static String getCoinH5Path(Context context, String url) {
        String file = "";
        file = StorageUtils.getStoragePath(context, "localCoinH5") + UrlUtils.toFileName(url);
        return file;
    }

    /**
     * Returns null for a null loading video or an empty URL. Each video id gets its own folder.
     */
    public static String getLoadingVideoPath(Context context, LoadingVideo loadingVideo) {
        if (loadingVideo == null || TextUtils.isEmpty(loadingVideo.getUrl())) {
            return null;
        }
        String path = "";
        int id = loadingVideo.getId();
        path = StorageUtils.getStoragePath(context, "localLoadingVideo") + "/"
                + id + "/" + UrlUtils.toFileName(loadingVideo.getUrl());
        return path;
    }

    /**
     * One folder per creative id, with the file named after the content URL; a null offer gives
     * null.
     */
    public static String getLeadContentPath(Context context, Offer offer) {
        if (offer == null) {
            return null;
        }
        String cachePath = "";
        String creativeId = offer.getCreativeid();
        cachePath = StorageUtils.getStoragePath(context, "localLeadContent") + "/"
                + creativeId + "/" + UrlUtils.toFileName(offer.getLead_content_url());
        return cachePath;
    }

    /**
     * Relies on the md5 that downloadPlayIconH5 saved under the page version instead of hashing
     * the file. Any empty URL, md5 or version returns false.
     */
    public boolean isPlayIconCached(Context context, String url, String md5, String version) {
        File file = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(version)) {
            String localPath = StorageUtils.getStoragePath(context, "localPlayIconH5") + UrlUtils.toFileName(url);
            file = new File(localPath);
        }
        if (file != null && file.exists()) {
            String cachedMd5 = ImpressionDataBuilder.getPlayIconH5(context, version);
            if (TextUtils.equals(md5, cachedMd5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only checks that video.mp4 exists in the type 4 folder, the path downloadOffer writes to; no
     * md5 or status is read.
     */
    public static boolean isPlayIconVideoCached(Context context, String campaignId, String creativeId, String version) {
        File file = null;
        if (!TextUtils.isEmpty(campaignId) && !TextUtils.isEmpty(creativeId) && !TextUtils.isEmpty(version)) {
            String localPath = StorageUtils.getStoragePath(context, "localPlayIconVideo") + "/"
                    + creativeId + "_" + campaignId + "_" + version + "/video.mp4";
            file = new File(localPath);
        }
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    private static String getEndcardPath(Context context, String endcardId) {
        String file = "";
        file = StorageUtils.getStoragePath(context, "localEndcard") + "/"
                + endcardId + "/data.zip";
        return file;
    }

    /**
     * Chooses the cover URL by the same rules as downloadCovers and files it by URL file name:
     * local_recover for kind 2, local_comment_cover for kind 4, local_cover otherwise.
     */
    private static String getCoverPath(Context context, Offer offer, int coverType) {
        String file = "";
        String url = "";
        if (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1 && coverType == 3) {
            url = offer.getIgeVideoCoverUrl();
        } else if (coverType == 2) {
            url = offer.getIgeVideoCoverUrl();
        } else if (coverType == 4) {
            url = offer.getCommentAvatarUrl();
        } else {
            url = offer.getWallIcon();
        }
        String fileName = UrlUtils.toFileName(url);
        if (coverType == 2) {
            file = StorageUtils.getStoragePath(context, "local_recover") + File.separator + fileName;
        } else if (coverType == 4) {
            file = StorageUtils.getStoragePath(context, "local_comment_cover") + File.separator + fileName;
        } else {
            file = StorageUtils.getStoragePath(context, "local_cover") + File.separator + fileName;
        }
        return file;
    }

    /**
     * Builds the cache row for an offer. The source URL is the resource URL for types 1, 2 and 4
     * and the IGE offline URL for type 3, and the cache path depends on the offer type. An empty
     * app size becomes "0", and the lead video path uses kind 5. Callers set the download status.
     */
    private static CacheResource buildCacheStatus(Context context, final Offer offer) {
        if (offer.getOfferType() == 1) {
        }
        CacheResource resource = new CacheResource();
        if (offer.getOfferType() == 2 || offer.getOfferType() == 1
                || offer.getOfferType() == 4) {
            resource.setSrcUrl(offer.getResourceUrl());
        } else if (offer.getOfferType() == 3) {
            resource.setSrcUrl(offer.getIgeOfflineUrl());
        }
        resource.setStampUpdate(System.currentTimeMillis());
        resource.setCachePath(getLocalFilePath(context, offer, offer.getOfferType()));
        resource.setVersion(offer.getVersion());
        resource.setCampaignid(offer.getCampaignid());
        resource.setCreativeid(offer.getCreativeid());
        resource.setOfferType(offer.getOfferType());
        resource.setApp_size(TextUtils.isEmpty(offer.getApp_size()) ? "0" : offer.getApp_size());
        resource.setIge_leadvideo_filesize(offer.getIge_leadvideo_filesize());
        resource.setLeadVideoPath(getLocalFilePath(context, offer, 5));
        return resource;
    }
}
