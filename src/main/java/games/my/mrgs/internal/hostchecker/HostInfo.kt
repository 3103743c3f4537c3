/*
 * Holds the record of a reachable host: the probed URL string, its measured latency in
 * milliseconds and the HTTP status of the HEAD reply, with a readable toString.
 */
package games.my.mrgs.internal.hostchecker

import games.my.mrgs.MRGSHostChecker

public class HostInfo(
    private val host: String,
    private val responseTimeMs: Long,
    private val httpStatusCode: Int,
) : MRGSHostChecker.HostInfo {

    override fun getHost(): String = host

    override fun getResponseTimeMs(): Long = responseTimeMs

    override fun getHttpStatusCode(): Int = httpStatusCode

    override fun toString(): String =
        "MRGSHostChecker.HostInfo(" +
                "host='$host', " +
                "responseTimeMs=$responseTimeMs, " +
                "httpStatusCode=$httpStatusCode" +
                ")"
}
