/*
 * A lazily created singleton that passes each logged event to the storage helper under the "RV"
 * type. Until setStorageHelper is called, log drops every event.
 */
package com.fennora.sdk.events;

import java.util.Collections;

/**
 * The SDK's event log: events are kept in the storage helper under one type until they are sent.
 */
public class RewardedVideoEventsManager {
    public static final String EVENT_TYPE = "RV";
    private static RewardedVideoEventsManager instance;
    private IEventsStorageHelper storageHelper;

    public static synchronized RewardedVideoEventsManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoEventsManager();
        }
        return instance;
    }

    public void setStorageHelper(IEventsStorageHelper storageHelper) {
        this.storageHelper = storageHelper;
    }

    public void log(EventData eventData) {
        // The field is read once, so a concurrent setStorageHelper cannot swap it between the null
        // check and the save.
        IEventsStorageHelper helper = storageHelper;
        if (helper != null && eventData != null) {
            helper.saveEvents(Collections.singletonList(eventData), EVENT_TYPE);
        }
    }
}
