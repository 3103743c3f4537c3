/*
 * Identifies a consent management engine, each paired with a numeric raw value and a lowercase
 * name for logs.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public enum MRGSPrivacyCmpEngine {

    NONE(0, "none"),
    DIDOMI(1, "didomi"),
    UMP(2, "ump");

    public final int rawValue;

    @NonNull
    public final String logName;

    MRGSPrivacyCmpEngine(int rawValue, @NonNull String logName) {
        this.rawValue = rawValue;
        this.logName = logName;
    }

}
