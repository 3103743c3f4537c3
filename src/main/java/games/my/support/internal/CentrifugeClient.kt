package games.my.support.internal

import games.my.support.provider.MGCentrifugeCredentialProvider
import org.json.JSONObject
import java.io.IOException
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/**
 * A Centrifuge (protocol v1, JSON) connection over the hand-written WebSocket client. The reply to
 * connect (id 1) marks it connected; a refused connect drops it as EXPIRED so a new credential is
 * fetched; pushes without id go to every subscription.
 */
class CentrifugeClient internal constructor(
    val credential: MGCentrifugeCredentialProvider.Credential,
    uri: URI
) {
    @Volatile var state = ConnectionState.DISCONNECTED
    var connectedCallback: ((CentrifugeClient) -> Unit)? = null
    var disconnectedCallback: ((DisconnectReason) -> Unit)? = null
    val subscriptions: MutableMap<String, TicketEventHandler> = ConcurrentHashMap()
    internal val transport = WebSocketClient(uri).also { it.listener = CentrifugeConnector(this) }

    fun connect() {
        state = ConnectionState.CONNECTING
        ThreadDispatcher.executeOnPool(false) { transport.connect() }
    }

    /** Closes the socket and ends the writer thread; the disconnect callback still runs. */
    fun close() {
        transport.disconnectAndQuit()
    }

    companion object {
        @JvmStatic
        fun handleMessage(client: CentrifugeClient, data: ByteArray) {
            val json = JSONObject(String(data, Charsets.UTF_8))
            val error = json.opt("error")
            when (json.optInt("id")) {
                1 -> if (error != null) {
                    client.transport.disconnect(WebSocketFrameException("Connect refused: $error"))
                } else {
                    client.state = ConnectionState.CONNECTED
                    client.connectedCallback?.invoke(client)
                }
                2 -> if (error != null) client.subscriptions.values.forEach {
                    it.onError(IOException("Subscribe refused: $error"))
                    it.reconnect()
                }
                else -> {
                    val result = json.optJSONObject("result") ?: return
                    val event = CentrifugeEvent(result.optString("channel"), result.optJSONObject("data")?.optJSONObject("data"))
                    client.subscriptions.values.forEach { it.onEvent(event) }
                }
            }
        }
    }
}

/** A publication on a channel; payload is the published data, null when there is none. */
class CentrifugeEvent(val channel: String, val payload: JSONObject?) {
    override fun toString() = "CentrifugeEvent{channel=$channel, payload=$payload}"
}

/** The channels reply: {"channels":[{"channel":..,"token":..}]}; channels is null when absent. */
class CentrifugeSubscribeRequest(json: JSONObject) {
    val channels: List<Channel>? = json.optJSONArray("channels")?.let { list ->
        (0 until list.length()).map { Channel(list.getJSONObject(it)) }
    }

    class Channel(json: JSONObject) {
        val channel: String = json.getString("channel")
        val token: String = json.getString("token")
    }
}

/** Takes the pushes of one tracked user's channels and hands the unread count to the manager. */
class TicketEventHandler internal constructor(
    private val manager: TicketManager,
    private val client: CentrifugeClient,
    private val key: String
) {
    @Volatile var failed: Throwable? = null

    fun onEvent(event: CentrifugeEvent) {
        Logger.log(TAG, ChannelEventLog(event))
        val payload = event.payload ?: return Logger.log(TAG, ChannelEventNoPayloadLog)
        if (!payload.has("unread_count")) return Logger.log(TAG, UnreadCountMissingLog)
        manager.onUnreadCount(client, key, payload.getInt("unread_count"))
    }

    fun onError(error: Throwable) {
        failed = error
        Logger.logError(TAG, ChannelErrorLog(error, client))
    }

    /** Drops the connection; the manager's disconnect handling schedules the reconnect. */
    fun reconnect() {
        Logger.log(TAG, ChannelClosedLog(client, this))
        Logger.log(TAG, ReconnectLog)
        client.close()
    }

    private companion object {
        const val TAG = "MGSupportTicketEvents"
    }
}
