package games.my.support.internal

import games.my.support.MGException

// Message suppliers for Logger, used by CentrifugeConnector, CoreErrorHandler, HttpRequest and
// WebSocketClient.

internal class ConnectedStateLog(private val client: WebSocketClient) : () -> String {
    override fun invoke() = "WebSocket opened: ${client.uri}, sending connect"
}

internal class DisconnectedLog(private val cause: Throwable?) : () -> String {
    override fun invoke() = "WebSocket disconnected, cause: $cause"
}

internal class ShowClosedLog(private val error: MGException?) : () -> String {
    override fun invoke() = "Widget closed" + (error?.let { ", error: ${it.code} ${it.message}" } ?: "")
}

internal object HeadersEndLog : () -> String {
    override fun invoke() = "<-- END HEADERS"
}

internal class ConstantStringSupplier(private val value: String) : () -> String {
    override fun invoke() = value
}

internal class ListenerConnectedFailureLog(private val cause: Throwable) : () -> String {
    override fun invoke() = "listener#onConnected thrown exception: ${cause.message}"
}

internal class SocketCreateFailureLog(private val cause: Throwable) : () -> String {
    override fun invoke() = "Couldn't open websocket, cause: $cause"
}

internal class SocketReaderCreateErrorLogger(private val cause: Throwable) : () -> String {
    override fun invoke() = "Couldn't start socket read thread, cause: ${cause.message}"
}

internal class ConnectingLogger(private val client: WebSocketClient) : () -> String {
    override fun invoke() = "Connecting to ${client.uri}"
}
