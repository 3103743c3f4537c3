/*
 * Holds one snapshot of privacy status, built from parts that are already computed, and returns
 * each part through the MRGSPrivacyStatus getters; toString joins them into one log line.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyConfigSource
import games.my.mrgs.privacy.MRGSPrivacyStatus

/**
 * Every field is fixed at construction, so a changed status needs a new instance.
 */
internal class PrivacyStatusImpl(
    private val ready: Boolean,
    private val configSource: MRGSPrivacyConfigSource,
    private val permissions: PrivacyPermissions,
    private val gdpr: GdprStatus,
    private val coppa: CoppaStatus,
    private val ccpa: CcpaStatus,
    private val ageGate: AgeGateStatus,
    private val att: AttStatusNotDetermined,
    private val cmp: CmpStatusImpl,
    private val region: RegionImpl?,
) : MRGSPrivacyStatus {

    override fun isReady(): Boolean = ready

    override fun getConfigSource(): MRGSPrivacyConfigSource = configSource

    override fun getPermissions(): MRGSPrivacyStatus.Permissions = permissions

    override fun getGdpr(): MRGSPrivacyStatus.Gdpr = gdpr

    override fun getCoppa(): MRGSPrivacyStatus.Coppa = coppa

    override fun getCcpa(): MRGSPrivacyStatus.Ccpa = ccpa

    override fun getAgeGate(): MRGSPrivacyStatus.AgeGate = ageGate

    override fun getAtt(): MRGSPrivacyStatus.Att = att

    override fun getCmp(): MRGSPrivacyStatus.Cmp = cmp

    /**
     * May be null, and callers must handle that case.
     */
    override fun getRegion(): MRGSPrivacyStatus.Region? = region

    /**
     * configSource is printed twice, once as its own string and once as its logName. A null region
     * prints as unknown, so the string ends with region=unknown}.
     */
    override fun toString(): String {
        return "MRGSPrivacyStatus{isReady=$ready, " +
            "configSource=$configSource(${configSource.logName}), " +
            "permissions=$permissions, gdpr=$gdpr, coppa=$coppa, ccpa=$ccpa, " +
            "ageGate=$ageGate, att=$att, cmp=$cmp, " +
            "region=${region ?: "unknown"}}"
    }
}
