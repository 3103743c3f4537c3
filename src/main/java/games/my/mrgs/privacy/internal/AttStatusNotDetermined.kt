/*
 * Fixed ATT status with no state: not applicable, authorization unknown (null rather than false),
 * and status 0 read as notDetermined; toString spells out the same constant values.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyStatus

/** Статус ATT, который неприменим: авторизация не определена. */
internal class AttStatusNotDetermined : MRGSPrivacyStatus.Att {
    override fun isApplicable(): Boolean = false

    override fun isAuthorized(): Boolean? = null

    override fun getAuthorizationStatus(): Int = 0

    override fun getAuthorizationStatusReadable(): String = "notDetermined"

    override fun toString(): String = "Att{isApplicable=false, isAuthorized=unknown, status=0(notDetermined)}"
}
