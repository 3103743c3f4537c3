/*
 * Builds, once at class load, a table from each MRGSAgeRangeLegalStatus ordinal to a fixed case
 * number from 1 to 4, so switches can use stable numbers.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus;

public abstract class AgeRangeLegalStatusSwitchMap {
    public static final int[] $SwitchMap$games$my$mrgs$age$gate$MRGSAgeRangeLegalStatus;

    static {
        int[] map = new int[MRGSAgeRangeLegalStatus.values().length];
        // Each entry has its own try, so a constant absent from the enum at runtime is skipped
        // through NoSuchFieldError and its slot stays 0.
        try {
            map[MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSAgeRangeLegalStatus.VERIFIED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSAgeRangeLegalStatus.EMPTY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$games$my$mrgs$age$gate$MRGSAgeRangeLegalStatus = map;
    }
}
