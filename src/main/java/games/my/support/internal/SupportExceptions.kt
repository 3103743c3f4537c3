package games.my.support.internal

import java.io.IOException
import java.net.SocketException

/** The server closed the WebSocket with code 3005 (token expired): reconnect with a new credential. */
class WebSocketFrameException(message: String) : IOException(message)

/** The WebSocket failed or the server closed it with another code. */
class WebSocketSocketException(message: String) : SocketException(message)

class SupportIOException(message: String) : IOException(message)
