/*
 * Feeds hand-built server frames from a byte stream into WebSocketClient.readFrames and checks its
 * pong reply, its handling of a frame longer than 65535 bytes, and how close frames become
 * exceptions and then disconnect reasons. Each input ends with a close frame, which makes
 * readFrames throw; read returns that throwable and fails the test through the non-null assertion
 * if nothing was thrown.
 */
package games.my.support.internal

import android.os.Looper
import games.my.support.provider.MGCentrifugeCredentialProvider.Credential
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.SocketException
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class WebSocketFramesTest {
    private val client = WebSocketClient(URI("ws://127.0.0.1:1/connection/websocket"))

    /** An unmasked server frame with the shortest length form. */
    private fun frame(opcode: Int, payload: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        // Byte 0 is FIN plus the opcode; under RFC 6455 the length goes in byte 1 if under 126, as
        // 126 plus two big-endian bytes if under 65536, else as 127 plus eight bytes, so 70,000
        // takes the 8-byte form.
        out.write(0x80 or opcode)
        when {
            payload.size < 126 -> out.write(payload.size)
            payload.size < 65536 -> out.write(byteArrayOf(126, (payload.size shr 8).toByte(), payload.size.toByte()))
            else -> {
                out.write(127)
                // Shifts from 56 down to 0 write the length big-endian; write keeps only the low 8
                // bits of each int.
                for (shift in 56 downTo 0 step 8) out.write((payload.size.toLong() ushr shift).toInt())
            }
        }
        out.write(payload)
        return out.toByteArray()
    }

    /**
     * A close payload is the 2-byte big-endian code then the reason's bytes; 3005 gives 0x0B,
     * 0xBD.
     */
    private fun close(code: Int, reason: String) = frame(0x8, byteArrayOf((code shr 8).toByte(), code.toByte()) + reason.toByteArray())

    private fun read(vararg frames: ByteArray): Throwable =
        runCatching { client.readFrames(ByteArrayInputStream(frames.reduce(ByteArray::plus))) }.exceptionOrNull()!!

    @Test
    fun pingIsAnsweredWithAMaskedPongAndLongFramesKeepTheStreamInStep() {
        val sent = ByteArrayOutputStream()
        client.output = DataOutputStream(sent)
        // Ping, a 70,000-byte text frame and the close arrive back to back; reaching the close
        // message shows the long payload was skipped by its full 8-byte length, leaving the reader
        // on the next header.
        val error = read(frame(0x9, "hi".toByteArray()), frame(0x1, ByteArray(70_000) { 'a'.code.toByte() }), close(3005, "expired"))
        assertEquals("Sever closed connection: [3005] - expired", error.message)
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the pong's 8 bytes: 2 header, 4 mask key, 2 payload.
        while (sent.size() < 8 && System.currentTimeMillis() < end) Thread.sleep(10)
        val pong = sent.toByteArray()
        // 0x8A is FIN with the pong opcode 0xA; 0x82 is the mask bit with length 2.
        assertEquals(0x8A, pong[0].toInt() and 0xFF)
        assertEquals(0x82, pong[1].toInt() and 0xFF)
        // Unmasking XORs payload bytes 6 and 7 with key bytes 2 and 3, which must give back the
        // ping's "hi".
        val text = ByteArray(2) { (pong[6 + it].toInt() xor pong[2 + it].toInt()).toByte() }
        assertArrayEquals("hi".toByteArray(), text)
    }

    @Test
    fun closeCodesMapToDisconnectReasons() {
        val centrifuge = CentrifugeClient(Credential("r", "c"), URI("ws://127.0.0.1:1/"))
        val reasons = mutableListOf<DisconnectReason>()
        // The client only collects the reasons the connector reports; its URI and credential are
        // never dialed.
        centrifuge.disconnectedCallback = { reasons.add(it) }
        val connector = CentrifugeConnector(centrifuge)

        // Code 3005 surfaces as WebSocketFrameException and another code, here 1000, as a plain
        // SocketException; handleDisconnect maps these to EXPIRED and ERROR, and a null error to
        // UNKNOWN.
        val expired = read(close(3005, "expired"))
        val other = read(close(1000, "bye"))
        assertTrue(expired is WebSocketFrameException)
        assertTrue(other is SocketException)
        assertEquals("Sever closed connection: [1000] - bye", other.message)
        connector.handleDisconnect(client, expired)
        connector.handleDisconnect(client, other)
        connector.handleDisconnect(client, null)
        assertEquals(listOf(DisconnectReason.EXPIRED, DisconnectReason.ERROR, DisconnectReason.UNKNOWN), reasons)
        assertEquals(ConnectionState.DISCONNECTED, centrifuge.state)
        // Runs anything the disconnects posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
