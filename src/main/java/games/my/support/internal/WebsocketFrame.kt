package games.my.support.internal

import org.json.JSONObject
import java.io.ByteArrayOutputStream

enum class FrameType(val opcode: Int) {
    TEXT(1),
    CONNECTION_CLOSE(8),
    PONG(10)
}

/**
 * One outgoing WebSocket frame. The first length bytes of payload are copied, so the reader may
 * reuse its buffer while the frame waits to be sent.
 */
class WebsocketFrame(val type: FrameType, payload: ByteArray, val length: Int) {
    val payload: ByteArray = payload.copyOf(length)

    /** The frame as a client sends it (RFC 6455): FIN set, masked with the 4-byte mask. */
    fun encode(mask: ByteArray): ByteArray {
        val out = ByteArrayOutputStream(length + 14)
        out.write(0x80 or type.opcode)
        when {
            length < 126 -> out.write(0x80 or length)
            length < 65536 -> {
                out.write(0x80 or 126)
                out.write(length ushr 8)
                out.write(length)
            }
            else -> {
                out.write(0x80 or 127)
                for (shift in 56 downTo 0 step 8) out.write((length.toLong() ushr shift).toInt())
            }
        }
        out.write(mask, 0, 4)
        for (i in 0 until length) out.write(payload[i].toInt() xor mask[i % 4].toInt())
        return out.toByteArray()
    }

    override fun toString() = "WebsocketFrame{type=$type, length=$length}"
}

object WebsocketFrames {
    fun textFrame(json: JSONObject): WebsocketFrame {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        return WebsocketFrame(FrameType.TEXT, bytes, bytes.size)
    }
}

enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}

enum class DisconnectReason {
    EXPIRED,
    ERROR,
    UNKNOWN
}
