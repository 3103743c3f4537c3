/*
 * Lists the privacy flow's steps, each tagged with a short name for logs.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Steps of the privacy flow.
 */
@Keep
public enum MRGSPrivacyStep {
    AGE_GATE("ageGate"),
    COPPA("coppa"),
    GDPR("gdpr"),
    CMP("cmp"),
    ATT("att");

    @NonNull
    public final String logName;

    MRGSPrivacyStep(@NonNull String logName) {
        this.logName = logName;
    }

    @Override
    @NonNull
    public String toString() {
        // Printing a step yields its logName, so COPPA prints coppa.
        return this.logName;
    }
}
