/*
 * Builds the module's MRGSError values. A null API message falls back to a fixed text, and cancel
 * always uses the same code and text.
 */
package games.my.mrgs.authentication.internal

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAuthenticationError

internal object AuthErrors {
    fun apiError(message: String?): MRGSError =
        MRGSError(MRGSAuthenticationError.API_ERROR.code, message ?: "Unknown error.")

    fun canceled(): MRGSError = MRGSError(MRGSAuthenticationError.USER_CANCELED.code, "User canceled.")
}
