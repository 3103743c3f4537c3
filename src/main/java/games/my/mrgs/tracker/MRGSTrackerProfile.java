/*
 * Keeps its own copy of the profile fields, so later changes to the caller's map do not reach it,
 * and writes them to JSON together with updateTime.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile record (its fields as given); the tracker stamps the update time when it sends it.
 */
public class MRGSTrackerProfile {
    private static final String KEY_UPDATE_TIME = "updateTime";

    @NonNull
    private final Map<String, Object> fields;
    private int updateTime;

    public MRGSTrackerProfile(@NonNull Map<String, Object> fields) {
        this.fields = new HashMap<>(fields);
    }

    void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
        // updateTime is written last, so a field with the same key is overwritten; if it was never
        // set, 0 is sent.
        json.put(KEY_UPDATE_TIME, updateTime);
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // updateTime is left out of the text.
        return getClass().getSimpleName() + fields;
    }
}
