package games.my.mrgs.authentication.internal

import games.my.mrgs.MRGS
import games.my.mrgs.authentication.MRGSAccessToken

internal object AuthUtils {
    /** A token without an expiry (expiresAt 0) never expires. */
    fun isExpired(token: MRGSAccessToken): Boolean =
        token.expiresAt > 0 && MRGS.timeUnix() >= token.expiresAt
}
