/*
 * Access to the consent management platform: the active engine, whether consent was collected,
 * whether preferences are required, and the notice and preferences screens, each shown from an
 * activity and reporting through an exception consumer.
 */
package games.my.mrgs.privacy;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import games.my.mrgs.utils.optional.Consumer;

@Keep
public abstract class MRGSPrivacyCmpFacade {

    @NonNull public abstract MRGSPrivacyCmpEngine getEngine();

    public abstract boolean isConsentCollected();
    public abstract boolean isPreferencesRequired();

    public abstract void showNotice(
        @NonNull Activity from,
        @NonNull Consumer<MRGSPrivacyException> callback
    );

    public abstract void showPreferences(
        @NonNull Activity from,
        @NonNull Consumer<MRGSPrivacyException> callback
    );

}
