/*
 * Implementations keep lists of EventData under an event-type string, and callers save, load and
 * clear by that same key.
 */
package com.fennora.sdk.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the event log keeps its events until they are sent, per event type.
 */
public interface IEventsStorageHelper {
    void saveEvents(List<EventData> events, String eventType);

    ArrayList<EventData> loadEvents(String eventType);

    void clearEvents(String eventType);
}
