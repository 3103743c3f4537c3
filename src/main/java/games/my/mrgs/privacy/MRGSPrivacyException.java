/*
 * Checked exception for privacy failures, carrying an error code and, when known, the step where
 * it occurred.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public abstract class MRGSPrivacyException extends Exception {

    @NonNull
    public abstract MRGSPrivacyErrorCode getErrorCode();

    @Nullable
    public abstract MRGSPrivacyStep getStep();

}
