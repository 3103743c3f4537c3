/*
 * Configured engine choice; unlike MRGSPrivacyCmpEngine, 0 here is AUTO and NONE is 4.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyCmpEngineSelection {

    AUTO(0),
    DIDOMI(1),
    UMP(2),
    NONE(4);

    public final int rawValue;

    MRGSPrivacyCmpEngineSelection(int rawValue) {
        this.rawValue = rawValue;
    }

}
