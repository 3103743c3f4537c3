/*
 * Turns an event's parameter map into the JSON object sent to its endpoint. The base map is empty,
 * so an event that adds no params serializes to {}.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event for one tracker endpoint; subclasses add their fields in getEventParams.
 */
public abstract class MRGSTrackerEvent {

    @NonNull
    final String endpoint;

    MRGSTrackerEvent(@NonNull String endpoint) {
        this.endpoint = endpoint;
    }

    @NonNull
    Map<String, Object> getEventParams() {
        return new HashMap<>();
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : getEventParams().entrySet()) {
            // JSONObject.wrap converts maps, collections and arrays into JSON types; a value it
            // cannot convert comes back null, and put then drops that key.
            json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{endpoint='" + endpoint + "', params=" + getEventParams() + "}";
    }
}
