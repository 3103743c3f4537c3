/*
 * Holds the record of a host that failed the check, pairing the original URL string with an
 * MRGSError that carries the error code and message.
 */
package games.my.mrgs.internal.hostchecker

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSHostChecker

public class UnreachableHostInfo(
    private val host: String,
    private val error: MRGSError,
) : MRGSHostChecker.UnreachableHostInfo {

    override fun getHost(): String = host

    override fun getError(): MRGSError = error

    override fun toString(): String {
        return "MRGSHostChecker.UnreachableHostInfo(" +
                "host='$host', " +
                "error=${error.toString()}" +
                ")"
    }
}
