/*
 * Holds one analysis event and turns it into the JSON stored and sent for it; the data object is
 * kept as given and only copied when the JSON is built.
 */
package com.fennora.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analysis event (a named event with its data) queued for the data server. Its JSON is the
 * data with "event_name" and "event_id" set, so an event rebuilt from stored JSON gives the same
 * JSON again.
 */
public class EventAnalyzeData {
    private final String event_name;
    private final int event_id;
    private final JSONObject extra;
    /**
     * The id set through set_id; it never appears in the JSON.
     */
    private int _id;

    public EventAnalyzeData(String eventName, int eventId, JSONObject extra) {
        this.event_name = eventName;
        this.event_id = eventId;
        // A null data object becomes an empty one, so toJsonObj always has something to copy.
        this.extra = extra == null ? new JSONObject() : extra;
    }

    public String getEvent_name() {
        return event_name;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public JSONObject toJsonObj() {
        try {
            // Copies the data through its text so the stored object is never changed; event_name
            // and event_id overwrite any same-named keys in it.
            JSONObject json = new JSONObject(extra.toString());
            json.put("event_name", event_name);
            json.put("event_id", event_id);
            return json;
        } catch (JSONException e) {
            // On a JSON error the data itself is returned, without name or id.
            return extra;
        }
    }
}
