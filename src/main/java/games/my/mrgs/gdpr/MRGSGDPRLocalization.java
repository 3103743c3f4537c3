/*
 * Immutable holder of a language code. The agreement module's list holds only "en".
 */
package games.my.mrgs.gdpr;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/** A language the agreement is available in. */
@Keep
public final class MRGSGDPRLocalization {
    private final String language;

    public MRGSGDPRLocalization(@NonNull String language) {
        this.language = language;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }
}
