/*
 * Maps MRGSPrivacyAlertButton.Role ordinals to case numbers, CANCEL to 1 and NORMAL to 2; any
 * other role keeps 0.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyAlertButton;

public abstract class AlertButtonRoleSwitchMap {
    public static final int[] $SwitchMap$games$my$mrgs$privacy$MRGSPrivacyAlertButton$Role;

    static {
        int[] map = new int[MRGSPrivacyAlertButton.Role.values().length];
        // A missing constant raises NoSuchFieldError, which is ignored so that the other entry
        // still loads.
        try {
            map[MRGSPrivacyAlertButton.Role.CANCEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MRGSPrivacyAlertButton.Role.NORMAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$games$my$mrgs$privacy$MRGSPrivacyAlertButton$Role = map;
    }
}
