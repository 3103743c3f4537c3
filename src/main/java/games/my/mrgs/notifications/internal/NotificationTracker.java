/*
 * Keeps notification records in their own SharedPreferences file: the last shown (pending) id, the
 * clicked id, and the last local and remote show errors. These can be written from a process where
 * the SDK isn't running, such as the alarm receiver's, and are reported through the Tracker later.
 * Each record has a single key, so a newer record replaces an older one. Readers should check has*
 * first and call remove* after reporting, or the same record would be sent again.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.utils.JsonUtilsKt;
import games.my.mrgs.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records what happened to notifications while the SDK may not run (the receiver runs in a bare
 * process) and reports the records through the tracker at the next start.
 */
final class NotificationTracker {
    private static final String PREF_NAME = "games.my.mrgs.notifications.tracker";
    private static final String KEY_PENDING = "pending_notification";
    private static final String KEY_CLICKED = "clicked_notification";
    private static final String KEY_LOCAL_SHOW_ERROR = "local_show_error";
    private static final String KEY_REMOTE_SHOW_ERROR = "remote_show_error";
    private static final String ERROR_EVENT_NAME = "notificationTrackingError";

    private NotificationTracker() {
    }

    private static SharedPreferences prefs(@NonNull Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The getter below returns 0 when the key is absent, so this check is what tells "no record"
     * apart from id 0.
     */
    static boolean hasPendingNotification(@NonNull Context context) {
        return prefs(context).contains(KEY_PENDING);
    }

    static long getPendingNotification(@NonNull Context context) {
        return prefs(context).getLong(KEY_PENDING, 0);
    }

    static void setPendingNotification(@NonNull Context context, long id) {
        // The int notification id is stored as a long. commit writes synchronously, so the record
        // survives if the receiver's process ends soon after.
        prefs(context).edit().putLong(KEY_PENDING, id).commit();
    }

    static void removePendingNotification(@NonNull Context context) {
        prefs(context).edit().remove(KEY_PENDING).commit();
    }

    static boolean hasClickedNotification(@NonNull Context context) {
        return prefs(context).contains(KEY_CLICKED);
    }

    static long getClickedNotification(@NonNull Context context) {
        return prefs(context).getLong(KEY_CLICKED, 0);
    }

    static void removeClickedNotificationAction(@NonNull Context context) {
        prefs(context).edit().remove(KEY_CLICKED).commit();
    }

    static boolean hasLocalNotificationShowError(@NonNull Context context) {
        return prefs(context).contains(KEY_LOCAL_SHOW_ERROR);
    }

    @Nullable
    static JSONObject getLocalNotificationShowError(@NonNull Context context) {
        // Returns an empty object when the key is missing, and null only when the stored text
        // isn't valid JSON.
        return readJson(context, KEY_LOCAL_SHOW_ERROR);
    }

    static void setLocalNotificationShowError(@NonNull Context context, @NonNull JSONObject error) {
        prefs(context).edit().putString(KEY_LOCAL_SHOW_ERROR, error.toString()).commit();
    }

    static void removeLocalNotificationShowError(@NonNull Context context) {
        prefs(context).edit().remove(KEY_LOCAL_SHOW_ERROR).commit();
    }

    static boolean hasRemoteNotificationShowError(@NonNull Context context) {
        return prefs(context).contains(KEY_REMOTE_SHOW_ERROR);
    }

    @Nullable
    static JSONObject getRemoteNotificationShowError(@NonNull Context context) {
        return readJson(context, KEY_REMOTE_SHOW_ERROR);
    }

    static void removeRemoteNotificationShowError(@NonNull Context context) {
        prefs(context).edit().remove(KEY_REMOTE_SHOW_ERROR).commit();
    }

    /**
     * Sends the pending id as a "delivered" stat. The context is not used.
     */
    static void trackPending(@NonNull Context context, long id) {
        trackStat("mrgs_notification_delivered", id);
    }

    static void trackClick(long id) {
        trackStat("mrgs_notification_clicked", id);
    }

    static void trackLocalNotificationShowError(@NonNull Context context, @Nullable JSONObject error) {
        trackError("local", error);
    }

    static void trackRemoteNotificationShowError(@NonNull Context context, @Nullable JSONObject error) {
        trackError("remote", error);
    }

    /**
     * The event carries a single parameter, notificationId. Example: id 7 gives
     * {"notificationId":7}.
     */
    private static void trackStat(@NonNull String name, long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("notificationId", id);
        Tracker.getInstance().trackStat(name, params);
    }

    private static void trackError(@NonNull String type, @Nullable JSONObject error) {
        // The stored error's fields are copied into the parameters and then tagged with the type.
        // Example: {"notificationId":7,"error":"x"} sent as local becomes notificationId 7, error
        // "x", notificationType "local" under notificationTrackingError. A null error sends only
        // the type.
        Map<String, Object> params = error != null ? JsonUtilsKt.toMap(error) : new HashMap<>();
        params.put("notificationType", type);
        Tracker.getInstance().trackEvent(ERROR_EVENT_NAME, params);
    }

    @Nullable
    private static JSONObject readJson(@NonNull Context context, @NonNull String key) {
        try {
            // The "{}" default means a missing key gives an empty object, not an exception.
            return new JSONObject(prefs(context).getString(key, "{}"));
        } catch (JSONException e) {
            MRGSLog.error("MRGSNotification couldn't read " + key + ", cause: ", e);
            return null;
        }
    }
}
