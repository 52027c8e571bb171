/*
 * Pairs an event name with its data object and builds the JSON to store or send. The data is
 * copied first, so the object it holds is never changed.
 */
package com.fennora.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event for the third-party ("tga") event store. Its JSON is the data with
 * "event_name" set, so an event rebuilt from stored JSON gives the same JSON again.
 */
public class ThinkingEventData {
    private final String event_name;
    private final JSONObject extra;
    private int id;

    public ThinkingEventData(String eventName, JSONObject extra) {
        this.event_name = eventName;
        this.extra = extra == null ? new JSONObject() : extra;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JSONObject toJsonObj() {
        try {
            // The round trip through text gives a separate object, so extra never gains
            // "event_name"; if either step throws, the data is returned unchanged.
            JSONObject json = new JSONObject(extra.toString());
            json.put("event_name", event_name);
            return json;
        } catch (JSONException e) {
            return extra;
        }
    }
}
