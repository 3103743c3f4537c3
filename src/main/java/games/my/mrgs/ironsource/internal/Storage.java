/*
 * Saves and loads the last loaded rewarded ad in SharedPreferences as one JSON string under a
 * single key. Writing serialises an MRGSAdInfo with toJson and replaces any earlier entry, and
 * reading parses it back through the JSON constructor. Reading gives null when nothing is stored
 * or the text cannot be parsed, so callers must handle a missing ad.
 */
package games.my.mrgs.ironsource.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class Storage {
    private static final String PREF_NAME = "games.my.mrgs.ironsource";
    private static final String KEY_LAST_LOADED_REWARDED_AD = "last_loaded_rewarded_video";

    private final Context context;

    Storage(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Looks up the private preferences file on each call instead of keeping a reference.
     */
    private @NonNull SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public @Nullable MRGSAdInfo readRewardedAd() {
        // The "" default makes a missing key take the same empty path as an empty stored value,
        // returning null.
        String json = getPrefs().getString(KEY_LAST_LOADED_REWARDED_AD, "");
        if (MRGSStringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new MRGSAdInfo(new JSONObject(json));
        } catch (JSONException e) {
            MRGSLog.error("MRGSIronSource, couldn't load the last loaded rewarded video: " + e);
            return null;
        }
    }

    public void writeRewardedAd(@NonNull MRGSAdInfo adInfo) {
        try {
            // apply saves in the background and overwrites the previous ad; if toJson throws,
            // nothing is written and the old entry stays.
            getPrefs().edit()
                    .putString(KEY_LAST_LOADED_REWARDED_AD, adInfo.toJson().toString())
                    .apply();
        } catch (JSONException e) {
            MRGSLog.error("MRGSIronSource, couldn't save the last loaded rewarded video: " + e);
        }
    }
}
