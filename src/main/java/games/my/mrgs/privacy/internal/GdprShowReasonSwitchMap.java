/*
 * Maps MRGSGDRPShowResult.Reason ordinals to case numbers at class load: NOT_COMPLIANT 1,
 * NO_AGREEMENT_UPDATES 2 and AGREEMENT_ACCEPTED 3, while unlisted reasons keep 0.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.gdpr.MRGSGDRPShowResult;

public abstract class GdprShowReasonSwitchMap {
    public static final int[] $SwitchMap$games$my$mrgs$gdpr$MRGSGDRPShowResult$Reason;

    static {
        int[] map = new int[MRGSGDRPShowResult.Reason.values().length];
        // A NoSuchFieldError from a reason absent at runtime is swallowed for each entry on its
        // own, so the table still builds.
        try {
            map[MRGSGDRPShowResult.Reason.NOT_COMPLIANT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSGDRPShowResult.Reason.NO_AGREEMENT_UPDATES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSGDRPShowResult.Reason.AGREEMENT_ACCEPTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$games$my$mrgs$gdpr$MRGSGDRPShowResult$Reason = map;
    }
}
