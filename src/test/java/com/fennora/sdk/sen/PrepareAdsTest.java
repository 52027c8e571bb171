/*
 * Checks that each prepare call downloads what its ad type needs into the SDK's storage folders
 * and reports the placement available. cached() maps a storage type and a relative path to the
 * file the SDK should have written, so each test can look at the disk after the availability
 * callback. Unknown placements, placements with no offer and files that fail their check stay
 * unavailable. The cache test fills the database directly to watch eviction.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennora.sdk.download.queue.DownloadManager;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheResource;
import com.fennora.websdk.storage.StorageUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class PrepareAdsTest extends SdkTestBase {

    /**
     * The type picks a folder through StorageUtils.getStoragePath, such as "localVideo" for
     * rewarded videos or "localZip" for unzipped playables.
     */
    private File cached(String type, String path) {
        return new File(StorageUtils.getStoragePath(app, type), path);
    }

    @Test
    public void preparedRewardedVideoIsCachedAndAvailable() throws Exception {
        assertEquals("success", init());
        SEN.prepareRewardedAd("rv1");
        assertEquals("rewarded rv1 true", next());
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return SEN.isRewardedAdAvailable("rv1");
            }
        }));
        assertTrue(cached("localVideo", "cr-c-rv1_c-rv1_1/video.mp4").isFile());
    }

    @Test
    public void preparedPlayableInterstitialIsUnzippedAndAvailable() throws Exception {
        assertEquals("success", init());
        assertFalse(SEN.isInterstitialAvailable("is1"));
        SEN.prepareInterstitial("is1");
        assertEquals("interstitial loaded", next());
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return SEN.isInterstitialAvailable("is1");
            }
        }));
        // The playable arrives as a zip, and its index.html sits under data/ once unpacked.
        assertTrue(cached("localZip", "cr-c-is1_c-is1_1/data/index.html").isFile());
    }

    @Test
    public void preparedAdWallIsAvailableWithItsIcons() throws Exception {
        assertEquals("success", init());
        SEN.prepareWallAds("aw1");
        assertEquals("wall aw1 true", next());
        assertTrue(SEN.isAdWallAvailable("aw1"));
        // The wall's title text comes from the placement's offer config loaded at init.
        assertEquals("Earn coins", AdSdkController.getInstance().getOfferConfig("aw1").getTitleText());
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                // listFiles returns null while the folder doesn't exist, so null counts as not
                // done yet.
                File[] covers = new File(StorageUtils.getStoragePath(app, "local_cover")).listFiles();
                return covers != null && covers.length > 0;
            }
        }));
    }

    @Test
    public void preparedPlayIconHasPageAndVideoCached() throws Exception {
        assertEquals("success", init());
        SEN.preparePlayIconAd("pi1");
        // For a play icon the availability callback waits for both its page and its video, so the
        // video file is already on disk when the callback arrives.
        assertEquals("icon pi1 true", next());
        assertTrue(SEN.isPlayIconAdAvailable("pi1"));
        assertTrue(cached("localPlayIconVideo", "cr-c-pi1_c-pi1_1/video.mp4").isFile());
    }

    @Test
    public void unknownPlacementOrNoOfferIsUnavailable() throws Exception {
        assertEquals("success", init());
        // An unknown id and a known placement with no offer fail the same way, with error code
        // 509.
        SEN.prepareRewardedAd("nope");
        assertEquals("rewarded nope false 509", next());
        SEN.prepareRewardedAd("rv_empty");
        assertEquals("rewarded rv_empty false 509", next());
        assertFalse(SEN.isRewardedAdAvailable("rv_empty"));
    }

    @Test
    public void fileWithWrongMd5StaysUnavailable() throws Exception {
        assertEquals("success", init());
        SEN.prepareRewardedAd("rv_bad");
        // The callback reports true even though the file later fails its check; availability must
        // still end up false.
        assertEquals("rewarded rv_bad true", next());
        // Waits until the video has been requested and no download is active, then gives the steps
        // after the download a moment before checking that nothing was kept.
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return server.requestsTo("/res/video.mp4").size() > 0
                        && DownloadManager.getInstance().getActiveUrls().isEmpty();
            }
        }));
        Thread.sleep(500);
        assertFalse(SEN.isRewardedAdAvailable("rv_bad"));
        assertFalse(cached("localVideo", "cr-c-bad_c-bad_1/video.mp4").exists());
    }

    @Test
    public void cacheOverItsSizeEvictsTheOldestResource() throws Exception {
        // No init() here: rows go straight into the database, and eviction runs inside
        // insertOrUpdateCacheStatus, since nothing else is called before the check.
        DataBaseStorage storage = DataBaseStorage.getInstance(app);
        File[] dirs = new File[4];
        for (int i = 0; i < 4; i++) {
            dirs[i] = cached("localVideo", "old" + i);
            dirs[i].mkdirs();
            // The files are empty, so eviction goes by the size recorded in each row (four rows of
            // "12" each), not by bytes on disk.
            new FileOutputStream(new File(dirs[i], "video.mp4")).close();
            CacheResource resource = new CacheResource();
            resource.setCreativeid("old" + i);
            resource.setCampaignid("old" + i);
            resource.setOfferType(2);
            resource.setApp_size("12");
            resource.setCachePath(new File(dirs[i], "video.mp4").getPath());
            storage.insertOrUpdateCacheStatus(resource, 0);
            // Spaces the inserts so each row is newer than the one before, which makes old0 the
            // oldest.
            Thread.sleep(5);
        }
        // 48 cached against the cap of 30: only the oldest goes, as the rest stays above it.
        assertFalse(dirs[0].exists());
        assertTrue(dirs[1].exists() && dirs[2].exists() && dirs[3].exists());
    }
}
