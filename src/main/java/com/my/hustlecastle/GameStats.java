/*
 * Buffers typed game events for Play Games statistics and sends them in batches. record checks an
 * event name and three parallel arrays of keys, type tags and string values, builds a
 * PlayerGameEvent and appends it to the shared pending list. flush takes the whole list only when
 * there is an activity, Play services report SUCCESS and GmsAuthorization reports a connection,
 * then hands the list to the GameStatsClient. discard empties the list without sending it. The
 * pending list is the only shared state, and every access to it locks on the list itself.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GameStats {
    private static final String TAG = GameStats.class.getName();

    private static final String TYPE_STRING = "STRING";
    private static final String TYPE_BOOL = "BOOL";
    private static final String TYPE_INT64 = "INT64";
    private static final String TYPE_DOUBLE = "DOUBLE";
    /**
     * Caps the buffer: once 200 events are waiting, further records are dropped rather than
     * queued, until flush or discard empties the list.
     */
    private static final int MAX_PENDING = 200;

    private static final List<PlayerGameEvent> pending = new ArrayList<>();

    private GameStats() {
    }

    public static void record(String event, String[] keys, String[] types, String[] values) {
        try {
            if ((event == null) || (event.isEmpty())) {
                Log.e(TAG, "PlayGames GameStats.record empty event name");
                return;
            }
            // The three arrays are read index by index, so their lengths must match; for example,
            // 2 keys with 3 values rejects the whole event.
            if ((keys == null) || (types == null) || (values == null) || (keys.length != types.length) || (keys.length != values.length)) {
                Log.e(TAG, "PlayGames GameStats.record broken properties for " + event);
                return;
            }

            final PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(event);
            for (int i = 0; i < keys.length; i++) {
                // One bad property drops the whole event, so nothing is buffered if any key, type
                // or value fails.
                if (!addProperty(builder, event, keys[i], types[i], values[i])) {
                    return;
                }
            }
            // The size check and the add share one lock, so two threads cannot both pass the check
            // at 199 and push the list to 201.
            synchronized (pending) {
                if (pending.size() >= MAX_PENDING) {
                    Log.w(TAG, "PlayGames GameStats.record buffer is full, dropping " + event);
                    return;
                }
                pending.add(builder.build());
            }
            Log.d(TAG, "PlayGames GameStats.record buffered " + event + " with " + keys.length + " properties");
        } catch (Exception e) {
            Log.e(TAG, "PlayGames GameStats.record " + ExceptionUtils.getMessage(e));
        }
    }

    public static void flush() {
        try {
            final Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                Log.e(TAG, "PlayGames GameStats.flush no activity");
                return;
            }
            final int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
            if (playServicesAvailable != ConnectionResult.SUCCESS) {
                Log.d(TAG, "PlayGames GameStats.flush GooglePlayServices not available");
                return;
            }
            // Events stay buffered while the player is not signed in, so a later flush can still
            // send them.
            if(!GmsAuthorization.instance.isConnected()) {
                Log.d(TAG, "PlayGames GameStats.flush GooglePlayServices not connected");
                return;
            }

            final List<PlayerGameEvent> events;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return;
                }
                // The list is copied and cleared under the lock and the client calls run outside
                // it. Events recorded in the meantime go into the emptied list for the next flush.
                events = new ArrayList<>(pending);
                pending.clear();
            }

            final GameStatsClient client = PlayGames.getGameStatsClient(activity);
            client.recordEvents(events);
            client.requestEventsUpload();
            Log.d(TAG, "PlayGames GameStats.flush uploaded " + events.size() + " events");
        } catch (Exception e) {
            Log.e(TAG, "PlayGames GameStats.flush " + ExceptionUtils.getMessage(e));
        }
    }

    public static void discard() {
        synchronized (pending) {
            if (!pending.isEmpty()) {
                Log.d(TAG, "PlayGames GameStats.discard " + pending.size() + " events");
                pending.clear();
            }
        }
    }

    /**
     * Adds one typed property and returns false after logging when it cannot. Type tags must match
     * exactly, so "int64" falls through to the default branch.
     */
    private static boolean addProperty(PlayerGameEvent.Builder builder, String event, String key, String type, String value) {
        if ((key == null) || (key.isEmpty()) || (type == null)) {
            Log.e(TAG, "PlayGames GameStats.addProperty empty property key in " + event);
            return false;
        }

        try {
            switch (type) {
                case TYPE_STRING:
                    // Only STRING rejects a null or empty value; the other types leave that to
                    // their parsers.
                    if ((value == null) || (value.isEmpty())) {
                        Log.e(TAG, "PlayGames GameStats.addProperty empty STRING " + key + " in " + event);
                        return false;
                    }
                    builder.addProperty(key, value);
                    return true;
                case TYPE_BOOL:
                    // parseBoolean never throws: any text other than "true" in any letter case,
                    // null included, becomes false.
                    builder.addProperty(key, Boolean.parseBoolean(value));
                    return true;
                case TYPE_INT64:
                    // parseLong throws NumberFormatException for null or non-integer text such as
                    // "12.5", and the catch below handles it.
                    builder.addProperty(key, Long.parseLong(value));
                    return true;
                case TYPE_DOUBLE:
                    // parseDouble accepts "12.5" or "1e3" and throws NumberFormatException on bad
                    // text. A null value throws NullPointerException instead, which reaches
                    // record's catch and also drops the event.
                    builder.addProperty(key, Double.parseDouble(value));
                    return true;
                default:
                    Log.e(TAG, "PlayGames GameStats.addProperty unknown property type " + type + " for " + key + " in " + event);
                    return false;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "PlayGames GameStats.addProperty bad " + type + " value '" + value + "' for " + key + " in " + event);
            return false;
        }
    }
}
