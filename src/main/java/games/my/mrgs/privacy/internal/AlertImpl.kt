/*
 * Stores an alert kind, two text keys and a button list; getTitle and getMessage return titleKey
 * and bodyKey unchanged, and getButtons returns the same list instance it was given.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyAlert
import games.my.mrgs.privacy.MRGSPrivacyAlertButton
import games.my.mrgs.privacy.MRGSPrivacyAlertKind

/** Неизменяемая реализация [MRGSPrivacyAlert]. */
internal class AlertImpl(
    private val kind: MRGSPrivacyAlertKind,
    private val titleKey: String,
    private val bodyKey: String,
    private val buttons: List<MRGSPrivacyAlertButton>,
) : MRGSPrivacyAlert {
    override fun getKind() = kind
    override fun getTitle() = titleKey
    override fun getMessage() = bodyKey
    override fun getButtons() = buttons
}
