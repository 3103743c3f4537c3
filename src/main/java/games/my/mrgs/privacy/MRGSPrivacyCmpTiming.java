/*
 * CMP timing options, blocking or deferred, carrying raw values 0 and 2.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyCmpTiming {

    BLOCKING(0),
    DEFERRED(2);

    public final int rawValue;

    MRGSPrivacyCmpTiming(int rawValue) {
        this.rawValue = rawValue;
    }

}
