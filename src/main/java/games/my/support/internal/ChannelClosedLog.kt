/*
 * Builds a log line naming the client and the handler's failed value, which is read when the line
 * is built.
 */
package games.my.support.internal

class ChannelClosedLog(
    private val centrifuge: CentrifugeClient,
    private val error: TicketEventHandler
) : Function0<String> {
    override fun invoke(): String {
        return "Channel closed for ${centrifuge} with error: ${error.failed}"
    }
}
