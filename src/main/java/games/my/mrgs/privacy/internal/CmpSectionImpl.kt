/*
 * Holds the CMP settings captured by PrivacyConfigBuilder.build and returns them unchanged through
 * the CmpSection getters.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyCmpEngineSelection
import games.my.mrgs.privacy.MRGSPrivacyCmpTiming
import games.my.mrgs.privacy.MRGSPrivacyConfig

internal class CmpSectionImpl(
    private val enabled: Boolean?,
    private val timing: MRGSPrivacyCmpTiming,
    private val engine: MRGSPrivacyCmpEngineSelection,
    private val initTimeoutSeconds: Int?,
    private val syncWithFirebase: Boolean?,
    private val didomi: DidomiSectionImpl,
    private val ump: UmpSectionImpl,
) : MRGSPrivacyConfig.CmpSection() {

    /**
     * Nullable values pass through as null; no defaults are applied here, so callers decide what
     * an unset flag or timeout means.
     */
    override fun isEnabled(): Boolean? = enabled

    override fun getTiming(): MRGSPrivacyCmpTiming = timing

    override fun getEngine(): MRGSPrivacyCmpEngineSelection = engine

    override fun getInitTimeoutSeconds(): Int? = initTimeoutSeconds

    override fun getSyncWithFirebase(): Boolean? = syncWithFirebase

    /**
     * The Didomi and UMP subsections are always present, even when their own fields are unset.
     */
    override fun getDidomi(): MRGSPrivacyConfig.DidomiSection = didomi

    override fun getUmp(): MRGSPrivacyConfig.UmpSection = ump
}
