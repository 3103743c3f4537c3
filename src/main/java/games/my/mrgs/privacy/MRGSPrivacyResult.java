/*
 * Outcome passed to start's callback: its kind, a completed flag, and the exception, step and
 * status, each of which may be null.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public interface MRGSPrivacyResult {

    @NonNull MRGSPrivacyResultKind getKind();

    boolean isCompleted();

    @Nullable MRGSPrivacyException getException();

    @Nullable MRGSPrivacyStep getStep();

    @Nullable MRGSPrivacyStatus getStatus();

}
