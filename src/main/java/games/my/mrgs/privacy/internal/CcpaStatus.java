/*
 * Immutable CCPA result with three flags: whether it applies, whether sharing is allowed and
 * whether to show the button.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyStatus;

public final class CcpaStatus implements MRGSPrivacyStatus.Ccpa {

    public final boolean applicable;
    public final boolean sharingAllowed;
    public final boolean showButton;

    /**
     * Flags are taken as given, and no combination is rejected.
     */
    public CcpaStatus(boolean applicable, boolean sharingAllowed, boolean showButton) {
        this.applicable = applicable;
        this.sharingAllowed = sharingAllowed;
        this.showButton = showButton;
    }

    @Override
    public boolean isApplicable() {
        return applicable;
    }

    @Override
    public boolean isSharingAllowed() {
        return sharingAllowed;
    }

    @Override
    public boolean shouldShowButton() {
        return showButton;
    }

    @Override
    public String toString() {
        // Prints all three flags in declaration order, for example Ccpa{isApplicable=true,
        // isSharingAllowed=false, shouldShowButton=true}.
        return String.format("Ccpa{isApplicable=%s, isSharingAllowed=%s, shouldShowButton=%s}", applicable, sharingAllowed, showButton);
    }
}
