package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyStatus

/** Статус ATT, который неприменим: авторизация не определена. */
internal class AttStatusNotDetermined : MRGSPrivacyStatus.Att {
    override val isApplicable: Boolean get() = false

    override val isAuthorized: Boolean? get() = null

    /**
     * Status 0 pairs with "notDetermined", and toString below must match both.
     */
    override val authorizationStatus: Int get() = 0

    override val authorizationStatusReadable: String get() = "notDetermined"

    override fun toString(): String = "Att{isApplicable=false, isAuthorized=unknown, status=0(notDetermined)}"
}
