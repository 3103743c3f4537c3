package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracker event carrying a chat message and its recipients.
 *
 * @deprecated
 */
@Deprecated
public class MRGSTrackerChatMessageEvent extends MRGSTrackerEvent {

    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_RECIPIENTS = "recipients";
    private static final String PARAM_EVENT_NAME = "eventName";
    private static final String DEFAULT_EVENT_NAME = "chat";
    private static final String DEFAULT_ENDPOINT = "/event/chat/add/";

    private final String message;
    private final List<Recipient> recipients;

    /**
     * @param message a final value of the message
     */
    public MRGSTrackerChatMessageEvent(@NonNull String message) {
        // Recipients then go out as an empty array.
        this(message, Collections.emptyList());
    }

    /**
     * @param message    a final value of the message
     * @param recipients a list of recipients for this message
     */
    public MRGSTrackerChatMessageEvent(@NonNull String message,
                                       @NonNull List<Recipient> recipients) {
        super(DEFAULT_ENDPOINT);
        this.message = message;
        // The list is kept as given, not copied. Later changes by the caller appear in the sent
        // params, and getRecipients returns this same list.
        this.recipients = recipients;
    }

    /**
     * @return a final value of the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return a list of recipients
     */
    public List<Recipient> getRecipients() {
        return recipients;
    }

    @Override
    Map<String, Object> getEventParams() {
        final Map<String, Object> result = super.getEventParams();
        // The name is always "chat", whatever the base params hold.
        TrackerUtils.optParam(result, PARAM_EVENT_NAME, DEFAULT_EVENT_NAME);
        TrackerUtils.optParam(result, PARAM_MESSAGE, message);

        final JSONArray array = new JSONArray();
        // Guards a null list passed despite the annotation. The result is then an empty array.
        if (recipients != null) {
            for (Recipient recipient : recipients) {
                // toJson returns the recipient's live object, so the array holds references to it,
                // not snapshots.
                array.put(recipient.toJson());
            }
        }
        // The recipients key is always present, even when there are no recipients.
        result.put(PARAM_RECIPIENTS, array);
        return result;
    }

    /**
     * The recipient of a chat message.
     */
    public static class Recipient {

        /**
         * A user id of this recipient
         */
        public static final String PARAM_USER_ID = "userId";
        /**
         * A device id of this recipient
         */
        public static final String PARAM_DEVICE_ID = "deviceId";
        /**
         * A apple advertising id of this recipient
         */
        public static final String PARAM_IDFA = "idfa";
        /**
         * A apple vendor id of this recipient
         */
        public static final String PARAM_IDFV = "idfv";
        /**
         * A myGames account id of this recipient
         */
        public static final String PARAM_MY_GAMES_USER_ID = "myGamesUserId";

        /**
         * All fields live in this JSONObject. Getters use optString, which returns "" for an
         * absent key, so they never return null.
         */
        private final JSONObject params = new JSONObject();

        public Recipient(@NonNull String userId) {
            try {
                // putOpt ignores a null value, so a null userId leaves the key absent and
                // getUserId returns "".
                params.putOpt(PARAM_USER_ID, userId);
            } catch (JSONException ex) {
                // The error is logged and not rethrown. The key is left as it was.
                MRGSLog.error(ex);
            }
        }

        /**
         * @return The value of a mandatory key
         */
        @NonNull
        public String getUserId() {
            return params.optString(PARAM_USER_ID);
        }

        /**
         * Set the value of a mandatory key
         *
         * @param userId the mandatory key
         */
        public void setUserId(@NonNull String userId) {
            try {
                params.putOpt(PARAM_USER_ID, userId);
            } catch (JSONException ex) {
                MRGSLog.error(ex);
            }
        }

        /**
         * @return The deviceId of a recipient, if it's possible
         */
        @NonNull
        public String getDeviceId() {
            return params.optString(PARAM_DEVICE_ID);
        }

        /**
         * Set the deviceId of a recipient, if it's possible
         *
         * @param deviceId The deviceId of a recipient
         */
        public void setDeviceId(@Nullable String deviceId) {
            try {
                // Passing null does not clear an earlier deviceId, because putOpt skips null
                // values. The same holds for the other setters.
                params.putOpt(PARAM_DEVICE_ID, deviceId);
            } catch (JSONException ex) {
                MRGSLog.error(ex);
            }
        }

        /**
         * @return The apple advertising id of a recipient, if it's possible
         */
        @NonNull
        public String getIdfa() {
            return params.optString(PARAM_IDFA);
        }

        /**
         * Set the apple advertising id of a recipient, if it's possible
         *
         * @param idfa The apple advertising id of a recipient
         */
        public void setIdfa(@Nullable String idfa) {
            try {
                params.putOpt(PARAM_IDFA, idfa);
            } catch (JSONException ex) {
                MRGSLog.error(ex);
            }
        }

        /**
         * @return The apple vendor id of a recipient, if it's possible
         */
        @NonNull
        public String getIdfv() {
            return params.optString(PARAM_IDFV);
        }

        /**
         * Set the apple vendor id of a recipient, if it's possible
         *
         * @param idfv The apple vendor id of a recipient
         */
        public void setIdfv(@Nullable String idfv) {
            try {
                params.putOpt(PARAM_IDFV, idfv);
            } catch (JSONException ex) {
                MRGSLog.error(ex);
            }
        }

        /**
         * @return A myGames account id
         */
        @NonNull
        public String getMyGamesUserId() {
            return params.optString(PARAM_MY_GAMES_USER_ID);
        }

        /**
         * Set a myGames account id
         *
         * @param myGamesUserId a myGames account id
         */
        public void setMyGamesUserId(@Nullable String myGamesUserId) {
            try {
                params.putOpt(PARAM_MY_GAMES_USER_ID, myGamesUserId);
            } catch (JSONException ex) {
                MRGSLog.error(ex);
            }
        }

        @NonNull
        public JSONObject toJson() {
            // Returns the internal object itself. Edits to it change this recipient.
            return params;
        }
    }
}
