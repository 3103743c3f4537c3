package games.my.support.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.io.IOException
import java.security.SecureRandom

internal class MessageHandler(looper: Looper, private val events: SocketEventHandler) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        events.onEvent(msg)
    }
}

/**
 * Writes the WebSocket client's frames on its "WSS" thread: what 3 sends a frame, what 5 sends the
 * close frame, then closes the socket and reports the disconnect.
 */
internal class SocketEventHandler(private val client: WebSocketClient) {
    private val random = SecureRandom()

    fun onEvent(message: Message) {
        val frame = message.obj as? WebsocketFrame
        when (message.what) {
            SEND -> {
                if (frame == null) return Logger.logError(TAG, EventFrameNotFoundLog(message))
                try {
                    write(frame)
                    Logger.logD(TAG, OutgoingFrameLog(frame))
                } catch (e: IOException) {
                    Logger.logError(TAG, WebSocketSendErrorLog(e))
                    client.disconnect(e)
                }
            }
            DISCONNECT -> {
                if (frame == null) return Logger.logError(TAG, EventFrameNotFoundLog(message))
                try {
                    write(frame)
                    Logger.logD(TAG, OutgoingMessageLog(frame))
                } catch (e: IOException) {
                    Logger.logError(TAG, WebSocketSendFailedLog(e))
                }
                client.closeResources(client.socket)
                client.listener?.handleDisconnect(client, client.disconnectCause)
            }
            else -> Logger.logError(TAG, UnknownEventLog(message))
        }
    }

    private fun write(frame: WebsocketFrame) {
        val out = client.output ?: throw SupportIOException("Socket is not connected")
        val mask = ByteArray(4).also { random.nextBytes(it) }
        out.write(frame.encode(mask))
        out.flush()
    }

    private companion object {
        const val TAG = "WSS"
        const val SEND = 3
        const val DISCONNECT = 5
    }
}
