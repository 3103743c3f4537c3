/*
 * Stores the resolved id in a named preference file and reads it back. The first read that finds
 * nothing under the current key copies any value from the older key across.
 */
package games.my.mrgs.internal.identifier;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSSharedPreferences;

final class OpenUDIDStorage {

    private static final String PREF_NAME = "open_udid_cache";
    private static final String KEY_OPEN_UDID = "openUdid";
    private static final String KEY_PRIMARY_GOOGLE_ACCOUNT = "";

    @NonNull
    private SharedPreferences getPrefs() {
        return MRGSSharedPreferences.newInstance(PREF_NAME);
    }

    @Nullable
    String getOpenUDID() {
        final SharedPreferences prefs = getPrefs();
        String id = prefs.getString(KEY_OPEN_UDID, null);
        // Migration runs only while the current key is absent; once the value is copied, later
        // reads find it directly.
        if (id == null) {
            id = migrateOpenUDID(prefs);
        }
        return id;
    }

    @Nullable
    private String migrateOpenUDID(@NonNull SharedPreferences prefs) {
        final String id = prefs.getString(KEY_PRIMARY_GOOGLE_ACCOUNT, null);
        if (id != null) {
            setOpenUDID(id);
        }
        return id;
    }

    /**
     * apply() persists asynchronously; a null value removes the key instead of storing it.
     */
    void setOpenUDID(@Nullable String openUDID) {
        getPrefs().edit()
                .putString(KEY_OPEN_UDID, openUDID)
                .apply();
    }
}
