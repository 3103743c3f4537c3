/*
 * Keeps one WebSocket connection to uri. connect opens the socket and output stream under the
 * lock, then starts a reader thread that parses incoming frames, answers pings and passes each
 * data payload to the listener's Centrifuge client on a pool thread. Outgoing frames, including
 * pongs and the close frame, are not written here; they are queued as messages on a handler that
 * runs on a dedicated HandlerThread. The atomic state lets only one caller of disconnect get past
 * the switch to DISCONNECTED. A server close, a corrupt header or any read error ends the reader
 * loop and leads into disconnect.
 */
package games.my.support.internal

import android.os.HandlerThread
import android.os.SystemClock
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URI
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

internal class WebSocketClient(val uri: URI) {

    private companion object {
        const val TAG = "WSS"

        /**
         * Blocking reads on the socket give up after this many milliseconds, and an exception that
         * escapes readFrames is passed to disconnect by the reader thread.
         */
        const val SO_TIMEOUT_MILLIS = 30_000
        const val HEADER_LENGTH_SMALL = 0
        const val QUIT_DELAY_MILLIS = 2_000L

        const val HEADER_LENGTH_BIG_MEDIUM = 126
        const val GOING_AWAY_MESSAGE_LEN = 8
        /**
         * The WebSocket protocol caps control frame payloads at 125 bytes, so larger control
         * frames are rejected.
         */
        const val CONTROL_FRAME_MAX_SIZE_BYTES = 125
        const val GOING_AWAY_CODE_LENGTH = 2
        const val GOING_AWAY_CODE_OFFSET = 1
        const val LENGTH_PAYLOAD_SIZE_LONG = 8
        const val LENGTH_PAYLOAD_SIZE = 2

        const val SEND_MESSAGE = 3
        const val DISCONNECT_MESSAGE = 5

        /**
         * Runs on a pool thread after a successful connect, and an exception from the listener is
         * logged so it does not propagate.
         */
        private fun WebSocketClient.notifyOpened() = try {
            listener?.connect(this@notifyOpened)
        } catch (t: Throwable) {
            Logger.error(TAG, t, ListenerConnectedFailureLog(t))
        }

        /**
         * Each data payload goes to CentrifugeClient.handleMessage with the listener's centrifuge.
         * With no listener the payload is dropped, and exceptions are logged.
         */
        private fun WebSocketClient.deliverMessage(payload: ByteArray) = try {
            listener?.let { CentrifugeClient.handleMessage(it.centrifuge, payload) }
        } catch (t: Throwable) {
            Logger.error(TAG, t, ListenerExceptionLog(t))
        }
    }

    /**
     * connect sets CONNECTED only after the socket and output stream exist, and disconnect
     * switches it back with compare-and-set.
     */
    val state = AtomicReference(ConnectionState.DISCONNECTED)

    /**
     * Started when the client is constructed and quit by disconnectAndQuit.
     */
    @JvmField val handlerThread = HandlerThread("WSS").apply { start() }
    val handler = MessageHandler(handlerThread.looper, SocketEventHandler(this))
    var output: DataOutputStream? = null
    @Volatile var socket: Socket? = null
    var readerThread: Thread? = null
    /**
     * Monotonic elapsedRealtime value, refreshed at connect and at every received frame header,
     * including pings and other control frames.
     */
    @Volatile var lastActivityMillis: Long = 0

    var listener: CentrifugeConnector? = null
    /**
     * The Throwable that ended the connection, or null when disconnect was requested.
     */
    @Volatile var disconnectCause: Throwable? = null

    /**
     * Nothing is written to the socket here. The frame is wrapped in a message and queued on
     * handler, and failures to build or queue it are logged, not thrown.
     */
    fun sendFrame(type: Int, frame: WebsocketFrame) {
        try {
            val message = createAsyncMessage(handler, type, frame)
            handler.sendMessage(message)
        } catch (t: Throwable) {
            Logger.error(TAG, t, FrameFailureLog(t))
        }
    }

    @Synchronized fun disconnectAndQuit() {
        disconnect(null)
        // The quit is delayed so the close frame that disconnect may have queued can still be
        // handled before quitSafely stops the looper. Nothing is posted if the thread is already
        // dead.
        handler.takeIf { handlerThread.isAlive }?.postDelayed({ handlerThread.quitSafely() }, QUIT_DELAY_MILLIS)
    }

    @Synchronized fun connect() {
        Logger.logD(TAG, ConnectingLogger(this))
        // Any previous output stream, socket and reader thread are released before new ones
        // replace them.
        closeResources(socket)
        val registeredSocket: Socket
        try {
            registeredSocket = openWebSocket(uri)
            registeredSocket.soTimeout = SO_TIMEOUT_MILLIS
            socket = registeredSocket
            output = DataOutputStream(BufferedOutputStream(registeredSocket.getOutputStream()))
            state.set(ConnectionState.CONNECTED)
        } catch (t: Throwable) {
            Logger.error(TAG, t, SocketCreateFailureLog(t))
            state.set(ConnectionState.DISCONNECTED)
            socket?.runCatching { close() }
            listener?.handleDisconnect(this@WebSocketClient, t)
            return
        }
        lastActivityMillis = SystemClock.elapsedRealtime()
        try {
            // The reader runs until it is interrupted or readFrames throws. Every escape, whether
            // EOF, a timeout or a server close, becomes disconnect(t), which does nothing if the
            // state is already DISCONNECTED.
            readerThread = thread {
                try {
                    readFrames(registeredSocket.getInputStream())
                } catch (t: Throwable) {
                    disconnect(t)
                }
            }
        } catch (t: Throwable) {
            Logger.error(TAG, t, SocketReaderCreateErrorLogger(t))
            state.set(ConnectionState.DISCONNECTED)
            registeredSocket.runCatching { close() }
            listener?.handleDisconnect(this@WebSocketClient, t)
            return
        }
        // The listener learns of the open connection only after the reader is running, and off the
        // caller's thread.
        ThreadDispatcher.executeOnPool(false) { notifyOpened() }
    }

    /**
     * Reads two header bytes, then an optional extended length, then the payload. The 8-byte
     * buffer fits the long length field and short control payloads.
     */
    @Throws(IOException::class)
    fun readFrames(inputStream: InputStream) {
        var buffer = ByteArray(8)
        while (!Thread.interrupted()) {
            var tagByte: Int
            val hasRsv1: Boolean
            val hasRsv2: Boolean
            val hasRsv3: Boolean
            var payloadLength: Int

            // A short read means the stream ended before a full header arrived.
            if (inputStream.readFully(buffer, 0, HEADER_LENGTH_SMALL + 2) < HEADER_LENGTH_SMALL + 2) {
                throw EOFException()
            }
            lastActivityMillis = SystemClock.elapsedRealtime()
            tagByte = buffer[0].toInt()
            hasRsv1 = tagByte and 0x40 != 0
            hasRsv2 = tagByte and 0x20 != 0
            hasRsv3 = tagByte and 0x10 != 0
            val opcode: Int = tagByte and 0x0F
            tagByte = buffer[1].toInt()

            val isMasked = tagByte and 0x80 != 0
            payloadLength = tagByte and 0x7F
            // Server frames must not be masked, and a set reserved bit is also treated as corrupt
            // data.
            if (isMasked || hasRsv1 || hasRsv2 || hasRsv3) {
                throw SupportIOException("Corrupt data received from server")
            }

            Logger.logD(TAG, ControlCodeLog(opcode.toByte()))
            var payload = EMPTY_BYTE_ARRAY
            // Opcodes 8 and above are control frames. Their length is at most 125, so the
            // extended-length branches below never apply to them.
            if (opcode >= 8) {
                if (payloadLength > CONTROL_FRAME_MAX_SIZE_BYTES || payloadLength < 0) {
                    throw IOException("Control frame exceeds allowed size")
                }
                // For a ping, payloads of up to 8 bytes are read into the shared buffer and longer
                // ones into a new array. The payload is echoed back as a pong of the same length,
                // so a 4-byte ping yields a pong carrying those 4 bytes.
                if (opcode == 9) {
                    val pongPayload = if (payloadLength <= GOING_AWAY_MESSAGE_LEN) {
                        buffer
                    } else {
                        ByteArray(payloadLength)
                    }

                    if (inputStream.readFully(pongPayload, HEADER_LENGTH_SMALL, payloadLength) < payloadLength) {
                        throw EOFException("Couldn't read payload for ping message")
                    }
                    sendFrame(SEND_MESSAGE, WebsocketFrame(FrameType.PONG, pongPayload, payloadLength))
                    continue
                }
                // If the close payload has a close code, its two bytes are read into buffer[1..2]
                // with buffer[0] zeroed before toBigInteger reads three bytes. Any remaining bytes
                // form the reason text, and the method always throws here.
                if (opcode == FrameType.CONNECTION_CLOSE.opcode) {
                    var code = 0
                    if (payloadLength >= GOING_AWAY_CODE_LENGTH) {
                        payloadLength -= GOING_AWAY_CODE_LENGTH
                        if (inputStream.readFully(buffer, GOING_AWAY_CODE_OFFSET, GOING_AWAY_CODE_LENGTH) < GOING_AWAY_CODE_LENGTH) {
                            throw EOFException()
                        }
                        buffer[0] = 0
                        code = toBigInteger(3, buffer).toInt()
                    }
                    if (payloadLength > 0) {
                        if (payloadLength > GOING_AWAY_MESSAGE_LEN) {
                            buffer = ByteArray(payloadLength)
                        }
                        if (inputStream.readFully(buffer, HEADER_LENGTH_SMALL, payloadLength) < payloadLength) {
                            throw WebSocketSocketException("Couldn't read payload for close message")
                        }
                        payload = buffer
                    }
                    val message = "Sever closed connection: [$code] - ${String(payload, 0, payloadLength)}"
                    // Every other code raises WebSocketSocketException, including 0 for a close
                    // frame without a code.
                    if (code == 3005) {
                        throw WebSocketFrameException(message)
                    }
                    throw WebSocketSocketException(message)
                }
            }
            // A length of 126 means a 2-byte length follows and is read the same way as the close
            // code. A length of 127 means an 8-byte length follows, and its value is narrowed to
            // Int.
            if (payloadLength == HEADER_LENGTH_BIG_MEDIUM) {
                if (inputStream.readFully(buffer, HEADER_LENGTH_SMALL + 1, LENGTH_PAYLOAD_SIZE) < LENGTH_PAYLOAD_SIZE) {
                    throw EOFException()
                }
                buffer[0] = 0
                payloadLength = toBigInteger(3, buffer).toInt()
            } else if (payloadLength == 127) {
                if (inputStream.readFully(buffer, 0, LENGTH_PAYLOAD_SIZE_LONG) < LENGTH_PAYLOAD_SIZE_LONG) {
                    throw EOFException()
                }
                payloadLength = toBigInteger(LENGTH_PAYLOAD_SIZE_LONG, buffer).toLong().toInt()
            }

            // Other control frames are skipped
            if (opcode >= 8) {
                // skip may return 0 before the end of the stream, so a single read tells EOF (-1)
                // apart from a byte that is dropped and counted. A negative result, or one larger
                // than requested, is an error.
                var toSkip = payloadLength.toLong()
                while (toSkip > 0) {
                    val skipped = inputStream.skip(toSkip)
                    if (skipped <= 0L || skipped > toSkip) {
                        if (skipped == 0L) {
                            if (inputStream.read() == -1) {
                                throw EOFException()
                            }
                            toSkip--
                            continue
                        }
                        throw SupportIOException("Unable to skip exactly")
                    }
                    toSkip -= skipped
                }
                continue
            }

            Logger.logD(TAG, WebSocketDataLog)
            // Every non-control opcode is read whole into a new array, so each payload stays
            // separate while it waits on the pool.
            payload = ByteArray(payloadLength)
            if (inputStream.readFully(payload, HEADER_LENGTH_SMALL, payloadLength) < payloadLength) {
                throw EOFException("Couldn't read message")
            }
            ThreadDispatcher.executeOnPool(false) { deliverMessage(payload) }
        }
    }

    /**
     * The compare-and-set loop returns at once if the state is already DISCONNECTED, so only the
     * first caller goes on.
     */
    @Synchronized fun disconnect(cause: Throwable?) {
        do {
            val current = state.get()
            if (current == ConnectionState.DISCONNECTED) {
                return
            }
        } while (!state.compareAndSet(current, ConnectionState.DISCONNECTED))
        // All pending handler messages, including queued outgoing frames, are removed before the
        // close frame is queued.
        handler.removeCallbacksAndMessages(null)
        disconnectCause = cause

        val registeredSocket = socket
        // With a live socket a close frame is queued for the handler. Otherwise resources are
        // released here and the listener gets the cause directly.
        if (registeredSocket != null && !registeredSocket.isClosed && registeredSocket.isConnected) {
            // Close code 1001 followed by "bye"
            val frame = WebsocketFrame(FrameType.CONNECTION_CLOSE, byteArrayOf(3, -23, 98, 121, 101), 5)
            sendFrame(DISCONNECT_MESSAGE, frame)
        } else {
            closeResources(socket)
            listener?.handleDisconnect(this@WebSocketClient, cause)
        }
    }

    /**
     * Close errors are swallowed by runCatching. The stored output stream is closed whatever
     * socket is passed in.
     */
    fun closeResources(socket: Socket?) {
        val registeredOutput = output
        if (registeredOutput != null) {
            registeredOutput.runCatching { close() }
        }
        socket?.runCatching { close() }

        // The field is cleared first, and the interrupt ends the reader loop at its
        // Thread.interrupted check.
        val registeredThread = readerThread
        if (registeredThread != null) {
            readerThread = null
            if (!registeredThread.isInterrupted && registeredThread.isAlive) {
                try {
                    registeredThread.interrupt()
                } catch (e: Exception) {
                    Logger.error(TAG, e, SocketStopFailureLog(e))
                }
            }
        }
    }
}
