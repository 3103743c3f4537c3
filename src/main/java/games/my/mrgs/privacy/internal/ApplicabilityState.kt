/*
 * Reads each field of the bridge's Applicability once, in the constructor, and keeps it in a
 * read-only val, so later changes to the source object are not seen here; showDidomi and showUmp
 * stay Ints rather than Booleans.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.gdpr.internal.GdprPrivacyBridge

/** Снимок флагов применимости, скопированный из `GdprPrivacyBridge.Applicability`. */
internal class ApplicabilityState(source: GdprPrivacyBridge.Applicability) {
    val underGdpr: Boolean = source.underGdpr
    val underPipa: Boolean = source.underPipa
    val underCoppa: Boolean = source.underCoppa
    val underCcpa: Boolean = source.underCcpa
    val underBrazilLgpd: Boolean = source.underBrazilLgpd
    val showDidomi: Int = source.showDidomi
    val showUmp: Int = source.showUmp
    val country: String = source.country
    val region: String = source.region
    val city: String = source.city
    val agreementVersion: Int = source.agreementVersion
    val skipAgeGate: Boolean = source.skipAgeGate
}
