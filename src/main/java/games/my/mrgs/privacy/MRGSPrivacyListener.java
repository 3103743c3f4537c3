/*
 * Callbacks for privacy flow events; every method has an empty default, so implementers override
 * only what they need.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public interface MRGSPrivacyListener {

    default void onStatusChanged(@NonNull MRGSPrivacyStatus status) {}

    default void onStepFinished(@NonNull MRGSPrivacyStep step,
                                @NonNull MRGSPrivacyStepResult result) {}

    // The default returns false and never runs unpauseBlock.
    default boolean onStepFinishedWithPause(@NonNull MRGSPrivacyStep step,
                                            @NonNull MRGSPrivacyStepResult result,
                                            @NonNull Runnable unpauseBlock) {
        return false;
    }

    default void onConsentWithdrawn() {}
}
