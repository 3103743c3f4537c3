// Stand-in for Google Play's age signals client, which is not served here: only the members the SDK's
// age gate (games.my.mrgs.age.gate.internal.GoogleAgeGate) calls. It answers as the store would for a
// first-time player in a region where age checks apply but whose age the store has not verified:
// status UNKNOWN, no age range, and an install id kept for this install.
package com.google.android.play.agesignals;

import android.content.Context;

public final class AgeSignalsManagerFactory {
    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager(context.getApplicationContext());
    }
}
