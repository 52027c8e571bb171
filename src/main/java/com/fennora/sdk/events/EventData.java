/*
 * An immutable event record: the two-argument constructor stamps it with
 * System.currentTimeMillis(), and the data is handed back as JSON text rather than as the object.
 */
package com.fennora.sdk.events;

import org.json.JSONObject;

/**
 * One logged SDK event: its id, when it happened and its data.
 */
public class EventData {
    private final int eventId;
    private final long timeStamp;
    private final JSONObject additionalData;

    public EventData(int eventId, JSONObject additionalData) {
        this(eventId, System.currentTimeMillis(), additionalData);
    }

    public EventData(int eventId, long timeStamp, JSONObject additionalData) {
        this.eventId = eventId;
        this.timeStamp = timeStamp;
        // Null data becomes an empty object, so getAdditionalData never meets a null.
        this.additionalData = additionalData == null ? new JSONObject() : additionalData;
    }

    public int getEventId() {
        return eventId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getAdditionalData() {
        return additionalData.toString();
    }
}
