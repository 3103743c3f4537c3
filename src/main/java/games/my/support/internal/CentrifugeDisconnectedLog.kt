/*
 * Builds, only when invoked, a log message naming the disconnected client and the disconnect
 * reason.
 */
package games.my.support.internal

internal class CentrifugeDisconnectedLog(
    private val client: CentrifugeClient,
    private val reason: DisconnectReason
) : (() -> String) {
    override fun invoke(): String {
        return "OnCentrifugeDisconnected on $client with reason: $reason"
    }
}
