/*
 * Builds, at class load, a table from MRGSCOPPAShowResult.Reason ordinals to case numbers 1 to 5,
 * running from OUTSIDE_SCOPE_COPPA as 1 to UNKNOWN as 5, so switch code can branch on fixed
 * numbers.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.coppa.MRGSCOPPAShowResult;

public abstract class CoppaReasonSwitchMap {
    public static final int[] $SwitchMap$games$my$mrgs$coppa$MRGSCOPPAShowResult$Reason;

    static {
        int[] map = new int[MRGSCOPPAShowResult.Reason.values().length];
        // Separate try blocks let a reason missing at runtime be skipped, which leaves its slot 0
        // and the rest filled.
        try {
            map[MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSCOPPAShowResult.Reason.USER_OVERAGED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSCOPPAShowResult.Reason.UNKNOWN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$games$my$mrgs$coppa$MRGSCOPPAShowResult$Reason = map;
    }
}
