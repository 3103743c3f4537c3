/*
 * Wraps one campaign's JSON object. The constructor reads the required "id" at once, and every
 * other getter reads its own key from the kept object on each call. toJson returns that same
 * object rather than a copy, so any change made to it shows up in later getter results.
 */
package games.my.mrgs.showcase.internal.data;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One slide of a roller: a promoted game (recipientId), its store link, an optional video and
 * its images (a default one and one per size bucket 800/1200/1920/2400, each with its MD5).
 */
public class Campaign {

    private final JSONObject json;
    private final String id;

    /**
     * getString throws JSONException when "id" is absent, so a campaign cannot be built without an
     * id.
     */
    Campaign(@NonNull JSONObject json) throws JSONException {
        this.json = json;
        this.id = json.getString("id");
    }

    @NonNull
    JSONObject toJson() {
        return json;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getRecipientId() {
        // optInt gives 0 when the key is absent or cannot be read as a number.
        return json.optInt("recipientId");
    }

    public String getLink() {
        // optString gives an empty string, not null, when the key is absent; the same holds for
        // the getters below.
        return json.optString("link");
    }

    public String getVideoUrl() {
        return json.optString("videoUrl");
    }

    public String getImageUrl() {
        return json.optString("imageUrl");
    }

    public String getImageHash() {
        return json.optString("imageHash");
    }

    public String getImageUrl800() {
        return json.optString("imageUrl800");
    }

    public String getImageUrl1200() {
        return json.optString("imageUrl1200");
    }

    public String getImageUrl1920() {
        return json.optString("imageUrl1920");
    }

    public String getImageUrl2400() {
        return json.optString("imageUrl2400");
    }

    public String getImageFileHash800() {
        return json.optString("imageFileHash800");
    }

    public String getImageFileHash1200() {
        return json.optString("imageFileHash1200");
    }

    public String getImageFileHash1920() {
        return json.optString("imageFileHash1920");
    }

    public String getImageFileHash2400() {
        return json.optString("imageFileHash2400");
    }
}
