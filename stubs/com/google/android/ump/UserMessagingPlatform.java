// Stand-in for Google's User Messaging Platform (UMP) SDK, which is not served here: only the members
// the SDK's UMP module (games.my.mrgs.ump.MRGSUmp) calls. It answers as for a first-time player in a
// region where consent is required: consent is REQUIRED until the player answers the plain consent
// form (an AlertDialog), and the answer is kept in the app's default preferences (IABTCF_* keys, as
// the consent standard names them) so later starts see it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import android.app.AlertDialog;

public final class UserMessagingPlatform {
    private static ConsentInformation information;

    private UserMessagingPlatform() {
    }

    /** One per application. */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        if (information == null || information.context != app) information = new ConsentInformation(app);
        return information;
    }

    /** Shows the consent form when consent is required, else answers at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
            return;
        }
        showForm(activity, info, listener);
    }

    /** Shows the form again so the player can change the answer. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            activity.runOnUiThread(() -> listener.onConsentFormDismissed(new FormError(1, "Consent information is not loaded")));
            return;
        }
        showForm(activity, info, listener);
    }

    private static void showForm(Activity activity, ConsentInformation info, ConsentForm.OnConsentFormDismissedListener listener) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners use your personal data to show personalised ads and measure them.")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> {
                    info.answer(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (d, w) -> {
                    info.answer(false);
                    listener.onConsentFormDismissed(null);
                })
                .show());
    }
}
