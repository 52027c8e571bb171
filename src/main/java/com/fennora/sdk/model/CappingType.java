/*
 * Sets the capping period of a placement. toString returns the one-letter value that
 * CappingManager stores as the capping type.
 */
package com.fennora.sdk.model;

public enum CappingType {
    // daily capping
    PER_DAY("d"),
    // hourly capping
    PER_HOUR("h");
    public String value;

    CappingType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
