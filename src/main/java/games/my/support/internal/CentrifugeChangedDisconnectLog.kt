/*
 * Lazily builds a log message saying a disconnect callback for this client was ignored, naming the
 * ticket manager's current connection.
 */
package games.my.support.internal

internal class CentrifugeChangedDisconnectLog(
    private val client: CentrifugeClient,
    private val state: TicketManager
) : (() -> String) {
    override fun invoke(): String {
        return "OnCentrifugeDisconnected ignored for $client, cause centrifuge was change to ${state.connection}"
    }
}
