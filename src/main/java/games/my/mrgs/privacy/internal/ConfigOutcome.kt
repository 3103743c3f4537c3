/*
 * Carries an MRGSPrivacyConfig as a read-only SectionBase subtype.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyConfig

internal class ConfigOutcome(val config: MRGSPrivacyConfig) : SectionBase()
