package games.my.support.internal

import android.os.Handler
import android.os.Message
import java.io.InputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

val EMPTY_BYTE_ARRAY = ByteArray(0)

private const val WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"

internal fun createAsyncMessage(handler: Handler, what: Int, frame: WebsocketFrame): Message =
    Message.obtain(handler, what, frame).apply { isAsynchronous = true }

/** Reads until len bytes are in buf or the stream ends; returns the count read. */
internal fun InputStream.readFully(buf: ByteArray, off: Int, len: Int): Int {
    var done = 0
    while (done < len) {
        val n = read(buf, off + done, len - done)
        if (n < 0) break
        done += n
    }
    return done
}

/** The first n bytes of buf as an unsigned big-endian number. */
internal fun toBigInteger(n: Int, buf: ByteArray) = BigInteger(1, buf.copyOf(n))

/**
 * Opens a TCP (ws) or TLS (wss) socket to uri and performs the RFC 6455 upgrade handshake.
 * Throws WebSocketSocketException when the server refuses the upgrade.
 */
internal fun openWebSocket(uri: URI): Socket {
    val secure = uri.scheme == "wss"
    val port = if (uri.port != -1) uri.port else if (secure) 443 else 80
    val socket = if (secure) SSLSocketFactory.getDefault().createSocket() else Socket()
    try {
        socket.connect(InetSocketAddress(uri.host, port), 30_000)
        socket.soTimeout = 30_000
        if (socket is SSLSocket) {
            socket.startHandshake()
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.host, socket.session)) {
                throw SSLPeerUnverifiedException("Hostname not verified: ${uri.host}")
            }
        }
        val key = Base64.getEncoder().encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) })
        val path = uri.rawPath.ifEmpty { "/" } + (uri.rawQuery?.let { "?$it" } ?: "")
        val out = socket.getOutputStream()
        out.write(("GET $path HTTP/1.1\r\nHost: ${uri.host}:$port\r\nUpgrade: websocket\r\n" +
                "Connection: Upgrade\r\nSec-WebSocket-Key: $key\r\nSec-WebSocket-Version: 13\r\n\r\n").toByteArray())
        out.flush()
        val input = socket.getInputStream()
        val status = input.readHeaderLine()
        if (status.split(' ').getOrNull(1) != "101") {
            throw WebSocketSocketException("Upgrade refused: $status")
        }
        var accept: String? = null
        while (true) {
            val line = input.readHeaderLine()
            if (line.isEmpty()) break
            val colon = line.indexOf(':')
            if (colon > 0 && line.substring(0, colon).trim().equals("Sec-WebSocket-Accept", true)) {
                accept = line.substring(colon + 1).trim()
            }
        }
        val sha1 = MessageDigest.getInstance("SHA-1").digest((key + WEBSOCKET_GUID).toByteArray())
        if (accept != Base64.getEncoder().encodeToString(sha1)) {
            throw WebSocketSocketException("Wrong Sec-WebSocket-Accept: $accept")
        }
        return socket
    } catch (t: Throwable) {
        socket.runCatching { close() }
        throw t
    }
}

/** One header line without its CRLF, read byte by byte so no frame bytes are consumed. */
private fun InputStream.readHeaderLine(): String {
    val line = StringBuilder()
    while (true) {
        val c = read()
        if (c < 0) throw SupportIOException("Connection closed during handshake")
        if (c == '\n'.code) return line.toString().trimEnd('\r')
        line.append(c.toChar())
    }
}
