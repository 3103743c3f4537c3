/*
 * Marks the remote config as optional or required; it is set through RemoteConfigSection.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyRemoteConfigRequirement {
    OPTIONAL,
    REQUIRED
}
