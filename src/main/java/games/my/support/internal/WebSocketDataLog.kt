/*
 * Supplies a fixed log message for data received from the websocket.
 */
package games.my.support.internal

object WebSocketDataLog : () -> Any? {
    override fun invoke(): Any? {
        return "Received new data from websocket"
    }
}
