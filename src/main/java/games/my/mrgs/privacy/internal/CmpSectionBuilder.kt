/*
 * Collects CMP section settings in internal mutable fields that other internal code reads
 * directly; each setter stores its value and returns this builder, so calls chain. Nullable fields
 * stay null until set, while engine and timing start as AUTO and BLOCKING.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyCmpEngineSelection
import games.my.mrgs.privacy.MRGSPrivacyCmpTiming
import games.my.mrgs.privacy.MRGSPrivacyConfig

internal class CmpSectionBuilder : MRGSPrivacyConfig.CmpSection.Builder() {
    /**
     * JvmName renames these property getters so they do not clash on the JVM with the overridden
     * getDidomi and getUmp, which return the interface types; both routes give the same instance.
     */
    @get:JvmName("didomiBuilder") val didomi = DidomiSectionBuilderImpl()
    @get:JvmName("umpBuilder") val ump = UmpSectionBuilderImpl()
    override fun getDidomi(): MRGSPrivacyConfig.DidomiSection.Builder = didomi
    override fun getUmp(): MRGSPrivacyConfig.UmpSection.Builder = ump
    internal var isEnabled: Boolean? = null
    internal var engine: MRGSPrivacyCmpEngineSelection = MRGSPrivacyCmpEngineSelection.AUTO
    internal var timing: MRGSPrivacyCmpTiming = MRGSPrivacyCmpTiming.BLOCKING
    internal var initTimeoutSeconds: Int? = null
    internal var syncWithFirebase: Boolean? = null

    override fun setEnabled(enabled: Boolean?) = apply { isEnabled = enabled }

    override fun setEngine(engine: MRGSPrivacyCmpEngineSelection) = apply { this.engine = engine }

    override fun setTiming(timing: MRGSPrivacyCmpTiming) = apply { this.timing = timing }

    override fun setInitTimeoutSeconds(initTimeoutSeconds: Int?) = apply {
        this.initTimeoutSeconds = initTimeoutSeconds
    }

    override fun setSyncWithFirebase(syncWithFirebase: Boolean?) = apply {
        this.syncWithFirebase = syncWithFirebase
    }
}
