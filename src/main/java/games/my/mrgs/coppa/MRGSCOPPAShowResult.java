package games.my.mrgs.coppa;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/** How the COPPA flow ended. */
@Keep
public final class MRGSCOPPAShowResult {
    @Keep
    public enum Reason {
        /** The player is outside the COPPA's scope, so nothing was asked. */
        OUTSIDE_SCOPE_COPPA,
        /** The player gave an age of 13 or more. */
        USER_OVERAGED,
        /** A player under 13 went on in the restricted mode. */
        AGREEMENT_ACCEPTED,
        /** The player answered before. */
        NO_AGREEMENT_UPDATES,
        UNKNOWN
    }

    private final Reason reason;

    public MRGSCOPPAShowResult(@NonNull Reason reason) {
        this.reason = reason;
    }

    @NonNull
    public Reason getResultReason() {
        return reason;
    }
}
