/*
 * CCPA controls: whether to show the CCPA button, and reading or setting whether data sharing is
 * allowed.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public abstract class MRGSPrivacyCcpaFacade {
    public abstract boolean shouldShowButton();
    public abstract boolean isSharingAllowed();
    public abstract void setSharingAllowed(boolean value);
}
