/*
 * Implements MRGSPrivacyConfig.GdprSection as a plain value holder. Each constructor argument is
 * kept in a private read-only property and returned as is by the matching override, so a null
 * passed in comes back out as null.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyConfig

/** Immutable GDPR settings captured by PrivacyConfigBuilder.build(); every value may be null. */
internal class GdprSectionImpl(
    private val enabled: Boolean?,
    private val euOnly: Boolean?,
    private val withAdvertising: Boolean?,
    private val backgroundColor: Int?,
    private val initialAgreementFile: String?,
    private val agreementUpdateFile: String?,
    private val publisherUpdateFile: String?,
    private val pipaInitialAgreementFile: String?,
) : MRGSPrivacyConfig.GdprSection() {
    /**
     * No default replaces a null here or in the getters below, so readers must treat null as "not
     * set".
     */
    override fun isEnabled(): Boolean? = enabled
    override fun isEuOnly(): Boolean? = euOnly
    override fun getWithAdvertising(): Boolean? = withAdvertising
    override fun getBackgroundColor(): Int? = backgroundColor
    override fun getInitialAgreementFile(): String? = initialAgreementFile
    override fun getAgreementUpdateFile(): String? = agreementUpdateFile
    override fun getPublisherUpdateFile(): String? = publisherUpdateFile
    override fun getPipaInitialAgreementFile(): String? = pipaInitialAgreementFile
}
