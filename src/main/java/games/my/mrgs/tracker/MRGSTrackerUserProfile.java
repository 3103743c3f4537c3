package games.my.mrgs.tracker;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of the SDK's current user; the tracker sets the user id when it sends it.
 */
public class MRGSTrackerUserProfile extends MRGSTrackerProfile {
    private static final String KEY_USER_ID = "userId";

    private String userId;

    public MRGSTrackerUserProfile(@NonNull Map<String, Object> fields) {
        super(fields);
    }

    void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put(KEY_USER_ID, userId);
    }
}
