/*
 * Returns the values fixed by PrivacyConfigBuilder.build. Every getter reads a stored field, and
 * the section getters hand back the same section objects on each call.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.MRGSPlatform
import games.my.mrgs.privacy.MRGSPrivacyAlertPresenter
import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyFailureResolution

import java.lang.ref.WeakReference

internal class PrivacyConfigImpl(
    private val projectId: String,
    private val projectSecret: String,
    private val platform: MRGSPlatform,
    private val language: String?,
    private val failureResolution: MRGSPrivacyFailureResolution,
    private val alertPresenterRef: WeakReference<MRGSPrivacyAlertPresenter>?,
    private val remoteConfig: RemoteConfigSectionImpl,
    private val gdpr: GdprSectionImpl,
    private val coppa: CoppaSectionImpl,
    private val ageGate: AgeGateSectionImpl,
    private val att: AttSectionImpl,
    private val cmp: CmpSectionImpl,
) : MRGSPrivacyConfig() {

    override fun getProjectId(): String = projectId

    override fun getProjectSecret(): String = projectSecret

    override fun getPlatform(): MRGSPlatform = platform

    override fun getLanguage(): String? = language

    override fun getFailureResolution(): MRGSPrivacyFailureResolution = failureResolution

    /**
     * Dereferences on each call and returns null when no presenter was set or after it has been
     * collected, so callers must check every time rather than cache a non-null result.
     */
    override fun getAlertPresenter(): MRGSPrivacyAlertPresenter? = alertPresenterRef?.get()

    override fun getRemoteConfig(): MRGSPrivacyConfig.RemoteConfigSection = remoteConfig

    override fun getGdpr(): MRGSPrivacyConfig.GdprSection = gdpr

    override fun getCoppa(): MRGSPrivacyConfig.CoppaSection = coppa

    override fun getAgeGate(): MRGSPrivacyConfig.AgeGateSection = ageGate

    override fun getAtt(): MRGSPrivacyConfig.AttSection = att

    override fun getCmp(): MRGSPrivacyConfig.CmpSection = cmp
}
