package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyAlert
import games.my.mrgs.privacy.MRGSPrivacyAlertButton
import games.my.mrgs.privacy.MRGSPrivacyAlertKind

/** Неизменяемая реализация [MRGSPrivacyAlert]. */
internal class AlertImpl(
    override val kind: MRGSPrivacyAlertKind,
    override val title: String,
    override val message: String,
    override val buttons: List<MRGSPrivacyAlertButton>,
) : MRGSPrivacyAlert
