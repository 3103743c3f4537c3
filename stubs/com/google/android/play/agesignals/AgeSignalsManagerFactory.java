// Stand-in for Google Play's age signals client, which is not served here: only the members the SDK's
// age gate (games.my.mrgs.age.gate.internal.GoogleAgeGate) calls. By default it answers as the store would
// for a first-time player in a region where age checks apply but whose age the store has not verified:
// status UNKNOWN, no age range, and an install id kept for this install. The system property
// "standin.age" chooses another answer (see AgeSignalsManager): a verified player or a supervised
// minor, with an age range.
package com.google.android.play.agesignals;

import android.content.Context;

public final class AgeSignalsManagerFactory {
    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager(context.getApplicationContext());
    }
}
