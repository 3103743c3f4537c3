package games.my.mrgs.didomi;

import androidx.annotation.Keep;

/** Hears MRGSDidomi's setup and the player's consent answers. */
@Keep
public interface MRGSDidomiListener {
    /** Didomi could not start (no key, or it did not answer in time). */
    void onInitializationSkipped();

    /** Didomi is ready with the player's consent status, or the player changed it. */
    void onReceiveConsentStatus();
}
