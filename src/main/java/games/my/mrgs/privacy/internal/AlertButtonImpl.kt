/*
 * Returns the id, title and role passed to the constructor, unchanged, from the matching
 * MRGSPrivacyAlertButton getters.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyAlertButton

/** Неизменяемая реализация кнопки [MRGSPrivacyAlertButton]. */
internal class AlertButtonImpl(
    private val id: String,
    private val title: String,
    private val role: MRGSPrivacyAlertButton.Role,
) : MRGSPrivacyAlertButton {
    override fun getId() = id
    override fun getTitle() = title
    override fun getRole() = role
}
