/*
 * Collects privacy settings for one project and platform, then builds a PrivacyConfigImpl from
 * them. Top-level values are set through chaining setters, and section values are edited through
 * the sub-builders that the section getters return. build reads each sub-builder's current fields
 * and passes them into new section objects, so builder changes made after build do not reach a
 * config already built. build can be called again to get another snapshot.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.MRGSPlatform
import games.my.mrgs.privacy.MRGSPrivacyAlertPresenter
import games.my.mrgs.privacy.MRGSPrivacyConfig
import games.my.mrgs.privacy.MRGSPrivacyFailureResolution

import java.lang.ref.WeakReference

internal class PrivacyConfigBuilder(
    private val projectId: String,
    private val projectSecret: String,
    private val platform: MRGSPlatform,
) : MRGSPrivacyConfig.Builder() {

    private var language: String? = null
    /**
     * Used unless setFailureResolution is called.
     */
    private var failureResolution: MRGSPrivacyFailureResolution = MRGSPrivacyFailureResolution.AUTOMATIC
    private var alertPresenter: MRGSPrivacyAlertPresenter? = null

    /**
     * Each sub-builder is created once, so repeated getter calls return the same instance and
     * edits accumulate.
     */
    private val remoteConfig = RemoteConfigSectionBuilderImpl()
    private val gdpr = GdprSectionBuilderImpl()
    private val coppa = CoppaSectionBuilder()
    private val ageGate = AgeGateSectionBuilderImpl()
    private val att = AttSectionBuilderImpl()
    private val cmp = CmpSectionBuilder()

    override fun getRemoteConfig(): MRGSPrivacyConfig.RemoteConfigSection.Builder = remoteConfig

    override fun getGdpr(): MRGSPrivacyConfig.GdprSection.Builder = gdpr

    override fun getCoppa(): MRGSPrivacyConfig.CoppaSection.Builder = coppa

    override fun getAgeGate(): MRGSPrivacyConfig.AgeGateSection.Builder = ageGate

    override fun getAtt(): MRGSPrivacyConfig.AttSection.Builder = att

    override fun getCmp(): MRGSPrivacyConfig.CmpSection.Builder = cmp

    /**
     * Each setter returns this builder through apply, so calls can be chained.
     */
    override fun setLanguage(language: String?) = apply { this.language = language }

    override fun setFailureResolution(failureResolution: MRGSPrivacyFailureResolution) = apply {
        this.failureResolution = failureResolution
    }

    override fun setAlertPresenter(alertPresenter: MRGSPrivacyAlertPresenter?) = apply {
        this.alertPresenter = alertPresenter
    }

    override fun build(): MRGSPrivacyConfig = PrivacyConfigImpl(
        projectId = projectId,
        projectSecret = projectSecret,
        platform = platform,
        language = language,
        failureResolution = failureResolution,
        alertPresenterRef = alertPresenter?.let { WeakReference(it) },
        remoteConfig = RemoteConfigSectionImpl(
            timeoutSeconds = remoteConfig.timeoutSeconds,
            requirement = remoteConfig.requirement,
        ),
        gdpr = GdprSectionImpl(
            enabled = gdpr.enabled,
            euOnly = gdpr.euOnly,
            withAdvertising = gdpr.withAdvertising,
            backgroundColor = gdpr.backgroundColor,
            initialAgreementFile = gdpr.initialAgreementFile,
            agreementUpdateFile = gdpr.agreementUpdateFile,
            publisherUpdateFile = gdpr.publisherUpdateFile,
            pipaInitialAgreementFile = gdpr.pipaInitialAgreementFile,
        ),
        coppa = CoppaSectionImpl(
            coppa.enabled,
            coppa.restrictEnabled,
            coppa.birthdayFile,
            coppa.emailFile,
            coppa.checkFile,
            coppa.restrictFile,
        ),
        ageGate = AgeGateSectionImpl(
            ageGate.enabled,
            ageGate.minimumAgeForAppAccess,
            ageGate.requestTimeoutSeconds,
        ),
        att = AttSectionImpl(
            att.enabled,
        ),
        cmp = CmpSectionImpl(
            enabled = cmp.isEnabled,
            timing = cmp.timing,
            engine = cmp.engine,
            initTimeoutSeconds = cmp.initTimeoutSeconds,
            syncWithFirebase = cmp.syncWithFirebase,
            didomi = DidomiSectionImpl(
                cmp.didomi.apiKey,
                cmp.didomi.noticeId,
                cmp.didomi.localConfigurationFile,
            ),
            ump = UmpSectionImpl(
                cmp.ump.tagForUnderAgeOfConsent,
            ),
        ),
    )
}
