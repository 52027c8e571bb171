/*
 * Keeps capping state for placements and offers in preferences through ImpressionDataBuilder,
 * under keys that buildKey forms from a fixed name and an id. Offer capping uses a time window:
 * checkOfferCapping opens or resets the window and compares the stored count with a limit, and
 * recordOfferShow increments that count. Placement capping is one stored deadline, written by
 * setPlacementCapTime and read by getPlacementCapping. The methods that change state are static
 * synchronized, so their read-modify-write steps do not interleave within one process.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.CappingSettings;
import com.fennora.sdk.model.CappingType;

/**
 * Responsible for checking if offers and placements are throttled by capping or pacing rules
 * and for saving new capping settings.
 */
public class CappingManager {

    public enum CappingStatus
    {
        CAPPED_PER_COUNT,       ///< Capped because the count of shows within capping interval is reached
        CAPPED_PER_PACE,        ///< Capped because of pacing, new shows must wait
        NOT_CAPPED,             ///< Not capped, can show immediately
    }

    public static synchronized void saveCappingSettings(Context context, AdPlacement placement) {
        if (context == null || placement == null) {
            return;
        }

        CappingSettings settings = placement.getSettings();
        if (settings == null) {
            return;
        }
        writeCappingSettings(context, placement.getPlacementId(), settings);
    }

    public static synchronized CappingStatus getPlacementCapping(Context context, AdPlacement placement)
    {
        if (context == null || placement == null)
            return CappingStatus.NOT_CAPPED;

        // The stored value is a deadline in epoch milliseconds, and a missing key reads as 0,
        // meaning not capped. A deadline of now + 60000 gives CAPPED_PER_COUNT for the next minute
        // and NOT_CAPPED after that.
        long last_time = ImpressionDataBuilder.getPrefLong(context, buildKey("CappingManager.PIDSTAMP_OVER_CAP", placement.getPlacementId()), 0L);
        if(last_time > 0L && System.currentTimeMillis() <= last_time){
            return CappingStatus.CAPPED_PER_COUNT;
        }
        return CappingStatus.NOT_CAPPED;
    }

    /**
     * A limit of 0 or less, a null context or an empty offer id skips the check. This method only
     * reads and resets state; recordOfferShow does the counting.
     */
    public static synchronized CappingStatus checkOfferCapping(Context context, String offerId, int maxNumberOfImpressions) {
        if (context == null || TextUtils.isEmpty(offerId) || maxNumberOfImpressions <= 0)
            return CappingStatus.NOT_CAPPED;

        long oCurrentTime = System.currentTimeMillis();
        String oKeyCurr = buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", offerId);
        int oImpressionsCurrent = ImpressionDataBuilder.getPrefInt(context, oKeyCurr, 0);
        String oKeyTime = buildKey("CappingManager.CAPPING_TIME_THRESHOLD_OFFER", offerId);
        long oCappingThreshold = ImpressionDataBuilder.getPrefLong(context, oKeyTime, 0L);
        // A threshold of 0 (no key yet) or a past threshold starts a new window. The count is
        // zeroed and NOT_CAPPED is returned even if the old count had reached the limit. With
        // offerCappingHours 24, the new threshold is now + 86,400,000 ms.
        if(oCurrentTime >= oCappingThreshold) {
            // Reset capping
            ImpressionDataBuilder.setPrefInt(context, oKeyCurr, 0);
            // Without an SDK config, no threshold is written. An absent or past threshold then
            // stays so, and each later check resets the count again and never caps.
            if(AdSdkController.getInstance().getSdkConfig() != null) {
                ImpressionDataBuilder.setPrefLong(context, oKeyTime, oCurrentTime + (long)(AdSdkController.getInstance().getSdkConfig().getSettings().getOfferCappingHours() * 3600.0F * 1000.0F));
            }
        }
        else
        {
            // Inside the window, the offer is capped once the count reaches the limit. With a
            // limit of 3, counts 0 to 2 pass and 3 is capped.
            if(oImpressionsCurrent >= maxNumberOfImpressions)
            {
                return CappingStatus.CAPPED_PER_COUNT;
            }
        }
        return CappingStatus.NOT_CAPPED;
    }

    public static synchronized void recordOfferShow(Context context, String offerId) {
        if(TextUtils.isEmpty(offerId)) {
            return;
        }

        String oKeyCurr = buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", offerId);
        // Only the first show of a window (count 0) sets the threshold, so later shows do not move
        // the window's end.
        int oImpressionsCurrent = ImpressionDataBuilder.getPrefInt(context, oKeyCurr, 0);
        // Without an SDK config no window is started, as in checkOfferCapping.
        if(oImpressionsCurrent == 0 && AdSdkController.getInstance().getSdkConfig() != null) {
            String oKeyTime = buildKey("CappingManager.CAPPING_TIME_THRESHOLD_OFFER", offerId);
            long oCappingTimeThreshold = System.currentTimeMillis() + (long)(AdSdkController.getInstance().getSdkConfig().getSettings().getOfferCappingHours() * 3600.0F * 1000.0F);
            ImpressionDataBuilder.setPrefLong(context, oKeyTime, oCappingTimeThreshold);
        }
        oImpressionsCurrent++;
        ImpressionDataBuilder.setPrefInt(context, oKeyCurr, oImpressionsCurrent);

    }

    /**
     * Overwrites the deadline that getPlacementCapping reads, so 0 or any past time lifts the cap.
     */
    public static synchronized void setPlacementCapTime(Context context, String placementId, long timestamp){
        String key = buildKey("CappingManager.PIDSTAMP_OVER_CAP", placementId);
        ImpressionDataBuilder.setPrefLong(context, key, timestamp);
    }

    /**
     * Joins the name and id with an underscore. A null id becomes the text "null", so all null ids
     * share one key.
     */
    public static String buildKey(String key, String id) {
        return key + "_" + id;
    }

    private static void writeCappingSettings(Context context, String placementId, CappingSettings settings) {

        boolean isCappingEnabled = settings.isCappingEnabled();
        ImpressionDataBuilder.setPrefBoolean(context, buildKey("CappingManager.IS_CAPPING_ENABLED", placementId), isCappingEnabled);
        // When capping is off, only the flag is written and earlier max-show and type values stay
        // stored. When it is on, the type is non-null, because the builder sets one in
        // configureCapping.
        if(isCappingEnabled) {
            int maxNumberOfShows = settings.getMaxShows();
            ImpressionDataBuilder.setPrefInt(context, buildKey("CappingManager.MAX_NUMBER_OF_SHOWS", placementId), maxNumberOfShows);
            CappingType cappingType = settings.getCappingType();
            ImpressionDataBuilder.setPrefString(context, buildKey("CappingManager.CAPPING_TYPE", placementId), cappingType.toString());
        }

        boolean isPacingEnabled = settings.isPacingEnabled();
        ImpressionDataBuilder.setPrefBoolean(context, buildKey("CappingManager.IS_PACING_ENABLED", placementId), isPacingEnabled);
        if(isPacingEnabled) {
           int secondsBetweenShows = settings.getSecondsBetweenShows();
           ImpressionDataBuilder.setPrefInt(context, buildKey("CappingManager.SECONDS_BETWEEN_SHOWS", placementId), secondsBetweenShows);
        }
    }
}
