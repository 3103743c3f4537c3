/*
 * Public entry point for privacy handling, reached through a lazily created process-wide singleton
 * backed by PrivacyImpl. It exposes GDPR, CCPA and CMP facades, the current status and an optional
 * listener. configure supplies the context and MRGSPrivacyConfig, prepare reports through an
 * MRGSPrivacyException consumer, and start runs on an Activity and reports an MRGSPrivacyResult.
 */
package games.my.mrgs.privacy;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.privacy.internal.PrivacyImpl;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * Interface for managing user privacy: CCPA, GDPR, CMP.
 */
@Keep
public abstract class MRGSPrivacy {

    @NonNull public abstract MRGSPrivacyGdprFacade getGdpr();
    @NonNull public abstract MRGSPrivacyCcpaFacade getCcpa();
    @NonNull public abstract MRGSPrivacyCmpFacade getCmp();
    @NonNull public abstract MRGSPrivacyStatus getStatus();

    @Nullable
    public abstract MRGSPrivacyListener getListener();

    public abstract void setListener(@Nullable MRGSPrivacyListener value);

    @NonNull
    public abstract List<MRGSPrivacyStep> getCapabilities();

    public abstract void configure(
        @NonNull Context context,
        @NonNull MRGSPrivacyConfig config
    );

    public abstract void prepare(@NonNull Consumer<MRGSPrivacyException> callback);

    public abstract void start(
        @NonNull Activity activity,
        @NonNull Consumer<MRGSPrivacyResult> callback
    );

    public abstract void reset();

    /**
     * Marked volatile so that a thread reading it outside the lock sees a fully constructed
     * instance, which the double-checked locking in getInstance relies on.
     */
    @Nullable private static volatile MRGSPrivacy instance;

    @NonNull
    public static MRGSPrivacy getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (MRGSPrivacy.class) {
                if (instance == null) {
                    instance = new PrivacyImpl()
;
                }
            }
        }
        return instance;
    }

}
