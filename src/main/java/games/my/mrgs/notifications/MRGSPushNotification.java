package games.my.mrgs.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local notification, kept as its JSON: {"id":1,"title":"..","message":"..","date":unixSeconds,
 * "channelId":".."} (more keys are kept as given). The engine hands it in as that JSON text.
 */
public final class MRGSPushNotification {
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DATE = "date";
    private static final String KEY_CHANNEL_ID = "channelId";

    @NonNull
    private final JSONObject json;

    private MRGSPushNotification(@NonNull JSONObject json) {
        this.json = json;
    }

    /**
     * Returns null when the text is no JSON object or has no id or date.
     */
    @Nullable
    public static MRGSPushNotification create(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has(KEY_ID) || !object.has(KEY_DATE)) {
                MRGSLog.error("MRGSPushNotification needs an id and a date: " + json);
                return null;
            }
            return new MRGSPushNotification(object);
        } catch (JSONException e) {
            MRGSLog.error("MRGSPushNotification couldn't parse: " + json, e);
            return null;
        }
    }

    public int getId() {
        return json.optInt(KEY_ID);
    }

    @NonNull
    public String getTitle() {
        return json.optString(KEY_TITLE);
    }

    @NonNull
    public String getMessage() {
        return json.optString(KEY_MESSAGE);
    }

    /**
     * The fire time; its getTime() is in unix seconds.
     */
    @NonNull
    public UnixTime getDate() {
        return new UnixTime(json.optLong(KEY_DATE));
    }

    @NonNull
    public String getChannelId() {
        return json.optString(KEY_CHANNEL_ID);
    }

    @NonNull
    public String getJson() {
        return json.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSPushNotification" + json;
    }

    /**
     * A point in time in unix seconds.
     */
    public static final class UnixTime {
        private final long seconds;

        UnixTime(long seconds) {
            this.seconds = seconds;
        }

        public long getTime() {
            return seconds;
        }
    }
}
