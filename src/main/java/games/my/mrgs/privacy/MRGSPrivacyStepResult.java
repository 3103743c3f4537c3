/*
 * Outcomes a privacy step can report, each with a readable logName. toString is not overridden, so
 * NOT_APPLICABLE prints its constant name rather than not applicable.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public enum MRGSPrivacyStepResult {
    APPLIED("applied"),
    NOT_APPLICABLE("not applicable"),
    SKIPPED("skipped"),
    DECLINED("declined"),
    FAILED("failed"),
    RESTRICTED("restricted");

    @NonNull
    public final String logName;

    MRGSPrivacyStepResult(@NonNull String logName) {
        this.logName = logName;
    }
}
