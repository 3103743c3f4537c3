/*
 * Stores the scheduled local notifications in private SharedPreferences as one JSON array of
 * notification JSON strings, read into a map keyed by id. Every change is a full read, edit and
 * rewrite of that array.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.MRGSPushNotification;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Persists the scheduled local notifications as one JSON array of their JSON texts.
 */
final class NotificationStorage {
    private static final String PREF_NAME = "games.my.mrgs.notifications";
    private static final String KEY_LOCAL_NOTIFICATIONS = "local_notifications";

    private final SharedPreferences prefs;

    NotificationStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    Map<Integer, MRGSPushNotification> read() {
        // Keyed by id, so if the array holds two entries with the same id, the later one wins.
        Map<Integer, MRGSPushNotification> result = new HashMap<>();
        try {
            // A missing key reads as "[]", which gives an empty map.
            JSONArray array = new JSONArray(prefs.getString(KEY_LOCAL_NOTIFICATIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // Entries that don't parse, or lack an id or date, are skipped silently. The rest
                // still load.
                MRGSPushNotification notification = MRGSPushNotification.create(array.optString(i));
                if (notification != null) {
                    result.put(notification.getId(), notification);
                }
            }
        } catch (JSONException e) {
            // Only an unparsable array gets here. The result is then empty, and the next write
            // replaces the broken text.
            MRGSLog.error("MRGSNotification couldn't read stored notifications, cause: ", e);
        }
        return result;
    }

    void write(@NonNull Map<Integer, MRGSPushNotification> notifications) {
        JSONArray array = new JSONArray();
        for (MRGSPushNotification notification : notifications.values()) {
            array.put(notification.getJson());
        }
        // The whole array is replaced. commit writes synchronously, so the data is on disk when
        // this returns.
        prefs.edit().putString(KEY_LOCAL_NOTIFICATIONS, array.toString()).commit();
    }

    /**
     * Drops one stored notification; used where no notification center runs.
     */
    void remove(int id) {
        Map<Integer, MRGSPushNotification> notifications = read();
        // The write is skipped when the id wasn't stored, which avoids a pointless rewrite.
        if (notifications.remove(id) != null) {
            write(notifications);
        }
    }
}
