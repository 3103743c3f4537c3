/*
 * Mutable builder for the remote config section that starts with an OPTIONAL requirement and a
 * 10-second timeout. Each setter overwrites its field without validation and returns this for
 * chaining. The internal JvmFields let module code read the values directly.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyRemoteConfigRequirement

internal class RemoteConfigSectionBuilderImpl : MRGSPrivacyConfig.RemoteConfigSection.Builder() {
    @JvmField internal var requirement: MRGSPrivacyRemoteConfigRequirement = MRGSPrivacyRemoteConfigRequirement.OPTIONAL
    @JvmField internal var timeoutSeconds: Double = 10.0

    override fun setRequirement(requirement: MRGSPrivacyRemoteConfigRequirement): MRGSPrivacyConfig.RemoteConfigSection.Builder {
        this.requirement = requirement; return this
    }
    override fun setTimeoutSeconds(timeoutSeconds: Double): MRGSPrivacyConfig.RemoteConfigSection.Builder {
        this.timeoutSeconds = timeoutSeconds; return this
    }
}
