package games.my.mrgs.gdpr;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/** How the agreement screen ended. */
@Keep
public final class MRGSGDRPShowResult {
    @Keep
    public enum Reason {
        /** The player did not accept the agreement. */
        NOT_COMPLIANT,
        /** Nothing to accept: the current version was accepted before, or the player is outside its scope. */
        NO_AGREEMENT_UPDATES,
        AGREEMENT_ACCEPTED
    }

    private final Reason reason;

    public MRGSGDRPShowResult(@NonNull Reason reason) {
        this.reason = reason;
    }

    @NonNull
    public Reason getReason() {
        return reason;
    }
}
