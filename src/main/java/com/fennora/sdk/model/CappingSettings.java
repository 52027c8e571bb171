/*
 * Holds capping and pacing limits for a placement and has no setters. It can only be created
 * through CappingSettingsBuilder, because the constructor is private.
 * CappingManager.writeCappingSettings copies these values into preferences.
 */
package com.fennora.sdk.model;

public class CappingSettings {
    private boolean cappingEnabled = true;
    private boolean pacingEnabled = false;
    private CappingType cappingType;
    private int maxShows;

    private int secondsBetweenShows;

    /**
     * Replaces every field initializer above, so all values come from the builder.
     */
    private CappingSettings(boolean cappingEnabled, boolean pacingEnabled, CappingType cappingType, int maxShows, int secondsBetweenShows) {
        this.cappingEnabled = cappingEnabled;
        this.pacingEnabled = pacingEnabled;
        this.cappingType = cappingType;
        this.maxShows = maxShows;
        this.secondsBetweenShows = secondsBetweenShows;
    }

    public boolean isCappingEnabled() {
        return cappingEnabled;
    }

    public boolean isPacingEnabled() {
        return pacingEnabled;
    }

    public CappingType getCappingType() {
        return cappingType;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public int getSecondsBetweenShows() {
        return secondsBetweenShows;
    }

    public static class CappingSettingsBuilder {
        /**
         * Starts disabled. If build() runs without configureCapping, capping is off, the type is
         * null and the counts are zero. In every built instance, pacing is false with 0 seconds.
         */
        private boolean cappingEnabled = false;
        private boolean pacingEnabled = false;
        private CappingType cappingType = null;
        private int maxShows = 0;
        private int secondsBetweenShows = 0;

        /**
         * A null type becomes PER_DAY, so once this runs the type is never null, which
         * writeCappingSettings needs when capping is on. maxShows is stored without a range check.
         */
        public CappingSettingsBuilder configureCapping(boolean cappingEnabled, CappingType cappingType, int maxShows) {
            this.cappingEnabled = cappingEnabled;
            this.cappingType = cappingType != null ? cappingType : CappingType.PER_DAY;
            this.maxShows = maxShows;

            return this;
        }

        public CappingSettings build() {
            return new CappingSettings(cappingEnabled, pacingEnabled, cappingType, maxShows, secondsBetweenShows);
        }
    }
}
