/*
 * Opens a session by sending the credential's token over the websocket. On disconnect it marks the
 * client DISCONNECTED and reports a reason based on the error type.
 */
package games.my.support.internal

import java.net.SocketException

import org.json.JSONObject

internal class CentrifugeConnector(val centrifuge: CentrifugeClient) {

    fun connect(client: WebSocketClient) {
        Logger.log(TAG, ConnectedStateLog(client))
        val jsonObject = JSONObject()
        // The payload sent is {"id":1,"params":{"token":...}}, wrapped in a text frame.
        jsonObject.put("id", 1)
        val obj = JSONObject()
        obj.put("token", centrifuge.credential.centrifugeToken)

        jsonObject.put("params", obj)

        val textFrame = WebsocketFrames.textFrame(jsonObject)
        client.sendFrame(3, textFrame)
    }

    fun handleDisconnect(client: WebSocketClient, t: Throwable?) {
        Logger.log(TAG, DisconnectedLog(t))
        // The state is set before the callback runs, so the callback already sees DISCONNECTED.
        centrifuge.state = ConnectionState.DISCONNECTED
        // The checks run in order: WebSocketFrameException gives EXPIRED, SocketException gives
        // ERROR, and anything else, including a null t, gives UNKNOWN.
        if (t is WebSocketFrameException) {
            centrifuge.disconnectedCallback?.invoke(DisconnectReason.EXPIRED)
        } else if (t is SocketException) {
            centrifuge.disconnectedCallback?.invoke(DisconnectReason.ERROR)
        } else {
            centrifuge.disconnectedCallback?.invoke(DisconnectReason.UNKNOWN)
        }
    }

    companion object {
        private val TAG = "Centrifuge"
    }
}
