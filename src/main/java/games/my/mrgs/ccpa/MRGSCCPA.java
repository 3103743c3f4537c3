/*
 * Keeps the player's CCPA preference as an int in its own private preferences file. It also reads
 * whether the compliance answer stored by the agreement module puts the player under the CCPA.
 * Each getInstance call builds a new small object over the application context, and instances
 * share state only through the preferences.
 */
package games.my.mrgs.ccpa;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import games.my.mrgs.gdpr.internal.GdprPrivacyBridge;

/** The player's CCPA choice: 0 lets the app sell (share) personal data, 1 forbids it. */
@Keep
public final class MRGSCCPA {
    private static final String PREFS = "mrgsccpa";
    private static final String USER_PREFERENCE = "ccpa_user_preference";
    private final Context context;

    private MRGSCCPA(Context context) {
        this.context = context;
    }

    @NonNull
    public static MRGSCCPA getInstance(@NonNull Context context) {
        Context app = context.getApplicationContext();
        // Uses the given context when it has no application context.
        return new MRGSCCPA(app != null ? app : context);
    }

    public int getCCPAUserPreference() {
        // Gives 0 when no preference was ever saved.
        return prefs().getInt(USER_PREFERENCE, 0);
    }

    public void setCCPAUserPreference(int preference) {
        prefs().edit().putInt(USER_PREFERENCE, preference).apply();
    }

    /** Whether the server's compliance answer puts the player under the CCPA. */
    public boolean isUnderCCPA() {
        GdprPrivacyBridge.Applicability applicability = GdprPrivacyBridge.INSTANCE.latestApplicability(context);
        // A missing stored answer counts as not under the CCPA.
        return applicability != null && applicability.getUnderCcpa();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
