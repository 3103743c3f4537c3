/*
 * Builds a log line from an outgoing websocket frame's string form.
 */
package games.my.support.internal

internal class OutgoingFrameLog(private val frame: WebsocketFrame) : Function0<String> {
    override fun invoke(): String {
        return "Outgoing message: ${frame}"
    }
}
