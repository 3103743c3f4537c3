/*
 * Builds a log line for a failed websocket send, using the IOException's message, which may be
 * null.
 */
package games.my.support.internal

import java.io.IOException

class WebSocketSendFailedLog(private val exception: IOException) : Function0<String> {
    override fun invoke(): String {
        return "failed to send websocket message, cause: ${exception.message}"
    }
}
