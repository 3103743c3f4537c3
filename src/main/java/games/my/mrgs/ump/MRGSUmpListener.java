package games.my.mrgs.ump;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/** Hears MRGSUmp's setup and the player's consent answers. */
@Keep
public interface MRGSUmpListener {
    @Keep
    enum SkipReason {
        /** The server says the player is outside the consent standard's countries. */
        NOT_TCF_COUNTRY
    }

    /** The consent information is loaded (or known not to be needed). */
    void onReady();

    void onError(@NonNull MRGSError error);

    void onInitializationSkipped(@NonNull SkipReason reason);

    /** The player answered the consent form. */
    void onConsentStatusReceived();
}
