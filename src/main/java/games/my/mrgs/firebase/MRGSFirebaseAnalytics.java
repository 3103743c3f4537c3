package games.my.mrgs.firebase;

import androidx.annotation.NonNull;

import games.my.mrgs.firebase.internal.FirebaseAnalyticsImpl;

/** Forwards validated purchases and ad revenue to Firebase Analytics, when the app has it. */
public abstract class MRGSFirebaseAnalytics {
    @NonNull
    public static MRGSFirebaseAnalytics getInstance() {
        return FirebaseAnalyticsImpl.INSTANCE;
    }

    /** Whether Firebase Analytics is in the app. */
    public abstract boolean isAvailable();
}
