/*
 * Builds a log line for a connect event that was ignored because the manager's connection now
 * points to a different client.
 */
package games.my.support.internal

internal class CentrifugeChangedLog(
    private val centrifuge: CentrifugeClient,
    private val state: TicketManager
) : Function0<String> {
    override fun invoke(): String {
        return "OnCentrifugeConnected ignored for $centrifuge, cause centrifuge was change to ${state.connection}"
    }
}
