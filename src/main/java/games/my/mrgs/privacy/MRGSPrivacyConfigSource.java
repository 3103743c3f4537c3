/*
 * Where the privacy config came from: the server, the cache, the bundled config or SDK defaults,
 * each with a phrase for log messages.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public enum MRGSPrivacyConfigSource {

    REMOTE("the server"),
    CACHE("the cache"),
    BUNDLED("the bundled config"),
    DEFAULTS("SDK defaults");

    @NonNull
    public final String logName;

    MRGSPrivacyConfigSource(@NonNull String logName) {
        this.logName = logName;
    }

}
