/*
 * Asks the player their age once and saves the answer as a boolean. It does this only when the
 * stored compliance answer places them under the COPPA or Brazil's LGPD, and it reports the
 * outcome on the main thread. showCoppaFlowIfNeed picks a path from the stored answer and the
 * parameters. answer records the choice, then either finishes or shows a blocking restriction
 * dialog. asset loads dialog texts from app assets, with a fixed fallback. The app changes the
 * singleton's parameters before running the flow, and restrictEnabled is read again on each run.
 */
package games.my.mrgs.coppa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.app.AlertDialog;

import games.my.mrgs.MRGSError;
import games.my.mrgs.gdpr.internal.GdprPrivacyBridge;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The COPPA flow: a player the server puts under the COPPA (or Brazil's LGPD) is asked their age
 * once; a player under 13 goes on in the restricted mode (or is stopped when restriction is on).
 */
@Keep
public final class MRGSCOPPA {
    private static final MRGSCOPPA INSTANCE = new MRGSCOPPA();
    private static final String PREFS = "mrgscoppa";
    private static final String UNDERAGE = "underage";
    private final MRGSCOPPAParameters parameters = new MRGSCOPPAParameters();

    private MRGSCOPPA() {
    }

    @NonNull
    public static MRGSCOPPA getInstance() {
        return INSTANCE;
    }

    @NonNull
    public MRGSCOPPAParameters getParameters() {
        return parameters;
    }

    @NonNull
    public MRGSCOPPAUserUnderage isUnderage(@NonNull Activity activity) {
        SharedPreferences prefs = prefs(activity);
        // A missing key, not a false value, is what marks a player as never asked.
        if (!prefs.contains(UNDERAGE)) return MRGSCOPPAUserUnderage.UNKNOWN;
        return prefs.getBoolean(UNDERAGE, false) ? MRGSCOPPAUserUnderage.TRUE : MRGSCOPPAUserUnderage.FALSE;
    }

    /** The result comes on the main thread. */
    public void showCoppaFlowIfNeed(@NonNull Activity activity,
                                    @NonNull BiConsumer<MRGSCOPPAShowResult, MRGSError> callback) {
        GdprPrivacyBridge.Applicability applicability = GdprPrivacyBridge.INSTANCE.latestApplicability(activity);
        // With no stored compliance answer at all, the player also counts as outside scope, so
        // nothing is asked until the server has answered.
        if (applicability == null || !(applicability.getUnderCoppa() || applicability.getUnderBrazilLgpd())) {
            finish(callback, MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA);
            return;
        }
        // A known underage player with restriction on goes straight to the restriction dialog on
        // every run without being asked again; answer saves true again.
        if (isUnderage(activity) == MRGSCOPPAUserUnderage.TRUE && parameters.restrictEnabled) {
            MRGSThreadUtil.runOnUiThread(() -> answer(activity, true, callback));
            return;
        }
        // From here any known answer ends the flow: a known adult, or an underage player while
        // restriction is off.
        if (isUnderage(activity) != MRGSCOPPAUserUnderage.UNKNOWN) {
            finish(callback, MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES);
            return;
        }
        // The asset is read on the calling thread, before the dialog is posted to the main thread.
        String text = asset(activity, parameters.birthdayFile, "How old are you?");
        // The dialog can't be cancelled, so the callback only fires from one of its buttons.
        MRGSThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("Age check")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("13 or older", (d, w) -> answer(activity, false, callback))
                .setNegativeButton("Under 13", (d, w) -> answer(activity, true, callback))
                .show());
    }

    private void answer(Activity activity, boolean underage, BiConsumer<MRGSCOPPAShowResult, MRGSError> callback) {
        // Saved before the result is reported, so the next run sees a known answer.
        prefs(activity).edit().putBoolean(UNDERAGE, underage).apply();
        if (!underage) {
            finish(callback, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
        } else if (!parameters.restrictEnabled) {
            finish(callback, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
        } else {
            // Runs on the main thread, because answer is called from runOnUiThread or from a
            // dialog button. The callback gets a null result and error code 1, and only when OK is
            // pressed.
            new AlertDialog.Builder(activity)
                    .setTitle("Not available")
                    .setMessage(asset(activity, parameters.restrictFile, "This game is not available for players under 13."))
                    .setCancelable(false)
                    .setPositiveButton("OK", (d, w) -> callback.accept(null, new MRGSError(1, "The player is under 13 and restricted")))
                    .show();
        }
    }

    private static void finish(BiConsumer<MRGSCOPPAShowResult, MRGSError> callback, MRGSCOPPAShowResult.Reason reason) {
        // Every result from finish reaches the callback on the main thread, even when it was
        // decided on another thread.
        MRGSThreadUtil.runOnUiThread(() -> callback.accept(new MRGSCOPPAShowResult(reason), null));
    }

    private static String asset(Context context, @Nullable String file, String fallback) {
        if (file == null) return fallback;
        // The "\\A" delimiter makes the scanner read the whole stream as one token. An empty file
        // or any read or open error returns the fallback.
        try (InputStream in = context.getAssets().open(file); Scanner s = new Scanner(in).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
