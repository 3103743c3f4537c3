package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyAlertButton

/** Неизменяемая реализация кнопки [MRGSPrivacyAlertButton]. */
internal class AlertButtonImpl(
    override val id: String,
    override val title: String,
    override val role: MRGSPrivacyAlertButton.Role,
) : MRGSPrivacyAlertButton
