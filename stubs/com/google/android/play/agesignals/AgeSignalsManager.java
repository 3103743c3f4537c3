// Stand-in for Play's age signals manager (see AgeSignalsManagerFactory).
package com.google.android.play.agesignals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AgeSignalsManager {
    /** Status codes of a verified player, a supervised minor and an unverified player. */
    static final int VERIFIED = 0;
    static final int SUPERVISED = 1;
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
        // The setting "standin.age" chooses the answer: "verified:18-120", "supervised:13-15" (an age
        // range, both ends optional) or "unknown" (the default, no range).
        String[] answer = System.getProperty("standin.age", "unknown").split("[:-]");
        int status = answer[0].equalsIgnoreCase("verified") ? VERIFIED : answer[0].equalsIgnoreCase("supervised") ? SUPERVISED : UNKNOWN;
        Integer lower = answer.length > 1 ? Integer.valueOf(answer[1]) : null;
        Integer upper = answer.length > 2 ? Integer.valueOf(answer[2]) : null;
        return Tasks.forResult(new AgeSignalsResult(status, installId, lower, upper, null));
    }
}
