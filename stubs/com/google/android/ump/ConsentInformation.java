// Stand-in for UMP's ConsentInformation (see UserMessagingPlatform): the player's consent state.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ConsentInformation {
    /** Consent states. */
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final String ANSWERED = "ump_standin_answered";
    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    static final String GDPR_APPLIES = "IABTCF_gdprApplies";
    final Context context;
    private final SharedPreferences prefs;
    private volatile int status = ConsentStatus.UNKNOWN;

    ConsentInformation(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Loads the consent state: required in this region until the player has answered; a child is never asked. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        if (parameters.isTagForUnderAgeOfConsent()) {
            status = ConsentStatus.NOT_REQUIRED;
        } else {
            // Unlike UMP, which asks Google's servers and decides by the device's region, this
            // stub treats every region as requiring consent and always writes IABTCF_gdprApplies
            // as 1; the status becomes OBTAINED only after answer has stored a reply.
            status = prefs.getBoolean(ANSWERED, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            prefs.edit().putInt(GDPR_APPLIES, 1).apply();
        }
        activity.runOnUiThread(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return status;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (status == ConsentStatus.UNKNOWN) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return status == ConsentStatus.NOT_REQUIRED ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /** The answered purposes, one digit per purpose ("1" = consented), or null before an answer. */
    public String getPurposeConsents() {
        return prefs.getString(PURPOSE_CONSENTS, null);
    }

    public void reset() {
        prefs.edit().remove(ANSWERED).remove(PURPOSE_CONSENTS).remove(GDPR_APPLIES).apply();
        status = ConsentStatus.UNKNOWN;
    }

    void answer(boolean consent) {
        prefs.edit().putBoolean(ANSWERED, true).putString(PURPOSE_CONSENTS, consent ? "1111111111" : "0000000000").apply();
        status = ConsentStatus.OBTAINED;
    }
}
