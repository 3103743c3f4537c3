// Stand-in for Play's age signals manager (see AgeSignalsManagerFactory).
package com.google.android.play.agesignals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AgeSignalsManager {
    /** Status code of an unverified player. */
    static final int UNKNOWN = 4;
    private final Context context;

    AgeSignalsManager(Context context) {
        this.context = context;
    }

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        SharedPreferences prefs = context.getSharedPreferences("agesignals_standin", Context.MODE_PRIVATE);
        String installId = prefs.getString("installId", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("installId", installId).apply();
        }
        return Tasks.forResult(new AgeSignalsResult(UNKNOWN, installId, null, null, null));
    }
}
