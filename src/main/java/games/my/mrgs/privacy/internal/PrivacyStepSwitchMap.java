/*
 * Maps each MRGSPrivacyStep ordinal to a case number in enum declaration order, from AGE_GATE as 1
 * to ATT as 5, built once when the class loads.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyStep;

public abstract class PrivacyStepSwitchMap {
    public static final int[] $SwitchMap$games$my$mrgs$privacy$MRGSPrivacyStep;

    static {
        int[] map = new int[MRGSPrivacyStep.values().length];
        // Separate try blocks ignore NoSuchFieldError, so a step absent at runtime leaves its slot
        // 0 instead of failing class load.
        try {
            map[MRGSPrivacyStep.AGE_GATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSPrivacyStep.COPPA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSPrivacyStep.GDPR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSPrivacyStep.CMP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSPrivacyStep.ATT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$games$my$mrgs$privacy$MRGSPrivacyStep = map;
    }
}
