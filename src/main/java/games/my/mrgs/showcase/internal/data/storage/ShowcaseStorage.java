/*
 * Persists rollers as JSON strings in a private SharedPreferences file, under separate keys for
 * the last loaded and the last shown roller. write and read go through RollerAds.toJson and its
 * JSON constructor. Any failure is logged and turns into a skipped write or a null read. Every
 * edit uses apply, so the disk write happens asynchronously. Call updateStorage before reading, so
 * data in an older format is discarded first.
 */
package games.my.mrgs.showcase.internal.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.data.RollerAds;

import org.json.JSONObject;

/**
 * Keeps the last loaded roller (with its load time) and the roller as last shown, the baseline
 * for counting new content.
 */
public class ShowcaseStorage {

    private static final String PREF_NAME = "mrgs.showcase";
    private static final String VERSION_KEY = "version";
    /**
     * Raising this makes updateStorage wipe every key on the next start.
     */
    private static final int VERSION = 1;
    private static final String LAST_LOADED_KEY = "last_loaded";
    private static final String TIMESTAMP_KEY = "last_loaded_time";
    private static final String SHOWED_KEY = "showed";

    @NonNull
    private final SharedPreferences preferences;

    public ShowcaseStorage(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Data stored in another format than this one's is dropped.
     */
    public void updateStorage() {
        // A fresh install has no version key and reads 0, so it is cleared (already empty) and
        // stamped with the current version.
        if (preferences.getInt(VERSION_KEY, 0) != VERSION) {
            preferences.edit().clear().putInt(VERSION_KEY, VERSION).apply();
        }
    }

    @Nullable
    public RollerAds readLastLoadedRollerAds() {
        return read(LAST_LOADED_KEY);
    }

    public void saveLastLoadedRollerAds(@NonNull RollerAds rollerAds) {
        write(LAST_LOADED_KEY, rollerAds);
        // The roller and its timestamp go through two separate apply calls, not one edit.
        preferences.edit().putLong(TIMESTAMP_KEY, System.currentTimeMillis()).apply();
    }

    public void clearLastLoadedRollerAds() {
        // Removes the timestamp too, so readTimestamp falls back to 0.
        preferences.edit().remove(LAST_LOADED_KEY).remove(TIMESTAMP_KEY).apply();
    }

    /**
     * When the last roller was loaded, in ms; 0 if none was.
     */
    public long readTimestamp() {
        return preferences.getLong(TIMESTAMP_KEY, 0);
    }

    public void saveShowedRollerAds(@Nullable RollerAds rollerAds) {
        if (rollerAds == null) {
            // null removes the baseline, so no roller has a shown copy afterwards.
            preferences.edit().remove(SHOWED_KEY).apply();
        } else {
            write(SHOWED_KEY, rollerAds);
        }
    }

    /**
     * The roller as last shown, if it is the one with this id.
     */
    @Nullable
    public RollerAds readShowedRollerAds(@NonNull String id) {
        RollerAds showed = read(SHOWED_KEY);
        // A stored roller with a different id gives null, so a replaced roller has no baseline.
        return showed != null && id.equals(showed.getId()) ? showed : null;
    }

    public void reset() {
        // Unlike a bare clear, this keeps the version key, so updateStorage does not wipe again.
        preferences.edit().clear().putInt(VERSION_KEY, VERSION).apply();
    }

    @Nullable
    private RollerAds read(@NonNull String key) {
        String json = preferences.getString(key, null);
        try {
            // Malformed JSON, or JSON missing the id or campaigns, throws and lands in the catch,
            // which reads as nothing stored.
            return json == null ? null : new RollerAds(new JSONObject(json));
        } catch (Exception e) {
            MRGSLog.error("ShowcaseStorage can not read " + key, e);
            return null;
        }
    }

    private void write(@NonNull String key, @NonNull RollerAds rollerAds) {
        try {
            preferences.edit().putString(key, rollerAds.toJson().toString()).apply();
        } catch (Exception e) {
            MRGSLog.error("ShowcaseStorage can not write " + key, e);
        }
    }
}
