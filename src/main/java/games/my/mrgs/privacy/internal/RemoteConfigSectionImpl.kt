/*
 * Immutable holder that returns the requirement and timeout it was built with; its constructor
 * takes the timeout first, then the requirement.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyRemoteConfigRequirement

internal class RemoteConfigSectionImpl(
    private val timeoutSeconds: Double,
    private val requirement: MRGSPrivacyRemoteConfigRequirement,
) : MRGSPrivacyConfig.RemoteConfigSection() {
    override fun getRequirement(): MRGSPrivacyRemoteConfigRequirement = requirement
    override fun getTimeoutSeconds(): Double = timeoutSeconds
}
