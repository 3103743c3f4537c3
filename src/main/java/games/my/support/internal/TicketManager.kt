package games.my.support.internal

import android.content.Context
import games.my.support.provider.MGCentrifugeCredentialProvider.Credential
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.schedule

/**
 * Tracks the unread tickets of one user: gets the centrifuge credential, reads the count from the
 * check-tickets endpoint, then keeps a Centrifuge connection subscribed to the user's channels for
 * live counts. A dropped connection is retried up to MAX_ATTEMPTS times; tracking pauses while the
 * application is in the background and restarts when it returns.
 */
class TicketManager internal constructor(
    private val context: Context,
    private val projectId: String,
    private val api: AuthUrlBuilder,
    private val connectionHost: ConnectionHost,
    private val credentialRequest: ((Credential?, Exception?) -> Unit) -> Unit?,
    private val onUnread: (String, Int) -> Unit
) {
    /** Live tracking over Centrifuge is on (MGSupportParams.isCentrifugeEnabled, set by TicketManagerFactory). */
    @Volatile var liveTracking = true

    /** Spent attempts may start over later (MGSupportParams.canResetConnectionAttemptsToCentrifuge). */
    @Volatile var canResetAttempts = true

    /** Reconnect attempts left; 0 once all are spent. */
    val retryCount = AtomicInteger(MAX_ATTEMPTS)
    @Volatile var trackedUserId: String? = null
    @Volatile var credential: Credential? = null
    @Volatile var connection: CentrifugeClient? = null
    @Volatile var inBackground = false

    private val timer by lazy { Timer("MGSupport-Reconnect", true) }
    private var reconnectTask: TimerTask? = null

    @Synchronized
    fun startTracking(key: String) {
        if (key != trackedUserId) credential = null
        trackedUserId = key
        retryCount.set(MAX_ATTEMPTS)
        reconnectTask?.let(TimerTaskCanceller)
        if (!inBackground) start(key)
    }

    @Synchronized
    fun stopTracking() {
        trackedUserId = null
        credential = null
        reconnectTask?.let(TimerTaskCanceller)
        closeConnection()
    }

    /** A fresh count for key: starts tracking a new user, or checks the tickets again. */
    @Synchronized
    fun refresh(key: String) {
        if (key != trackedUserId) startTracking(key) else credential?.let { checkTickets(key, it) }
    }

    @Synchronized
    fun pause() {
        inBackground = true
        reconnectTask?.let(TimerTaskCanceller)
        closeConnection()
    }

    @Synchronized
    fun resume() {
        inBackground = false
        trackedUserId?.let { startTracking(it) }
    }

    private fun start(key: String) {
        val cached = credential
        if (cached != null) {
            Logger.log(TAG, CachedTokenStartLog)
            connect(key, cached)
        } else {
            Logger.log(TAG, StartTrackingTicketsLog)
            credentialRequest(TicketCredentialCallback(this, key))
        }
    }

    /** Reads the count now and, when live tracking is on, opens a new Centrifuge connection. */
    @Synchronized
    fun connect(key: String, credential: Credential) {
        if (key != trackedUserId || inBackground) return
        checkTickets(key, credential)
        if (!liveTracking) return
        closeConnection()
        val client = CentrifugeClient(credential, connectionHost.host.websocketUri())
        client.connectedCallback = { onConnected(it, key) }
        client.disconnectedCallback = { onDisconnected(client, key, it) }
        connection = client
        client.connect()
    }

    /** Closes on the pool: the socket's lock may be held by a connect in progress for up to 30 s. */
    private fun closeConnection() {
        connection?.let {
            connection = null
            ThreadDispatcher.executeOnPool(false) { it.close() }
        }
    }

    private fun onConnected(client: CentrifugeClient, key: String) {
        if (client !== connection) return Logger.log(TAG, CentrifugeChangedLog(client, this))
        if (key != trackedUserId) return Logger.log(TAG, IgnoredConnectedLog(this, key))
        retryCount.set(MAX_ATTEMPTS)
        post(api.channelsUrl(), key, client.credential).execute(ChannelsResponseHandler(TicketEventHandler(this, client, key), client, key))
        Logger.log(TAG, ExtraTicketCheckLog)
        checkTickets(key, client.credential)
    }

    private fun onDisconnected(client: CentrifugeClient, key: String, reason: DisconnectReason) = synchronized(this) {
        if (client !== connection) return Logger.log(TAG, CentrifugeChangedDisconnectLog(client, this))
        if (key != trackedUserId) return Logger.log(TAG, UserChangedDisconnectLog(this, key))
        Logger.log(TAG, CentrifugeDisconnectedLog(client, reason))
        closeConnection()
        // The server refuses an expired token: the next attempt asks for a new credential.
        if (reason == DisconnectReason.EXPIRED) credential = null
        scheduleReconnect(this, key, RECONNECT_DELAY_SECONDS)
    }

    internal fun onUnreadCount(client: CentrifugeClient, key: String, count: Int) {
        if (client === connection && key == trackedUserId) onUnread(key, count)
    }

    private fun checkTickets(key: String, credential: Credential) {
        post(api.checkTicketsUrl(), key, credential).execute(object : ResultCallback {
            override fun onResult(response: Response) = when {
                trackedUserId == null -> Logger.log(TAG, CheckTicketsCanceledLog)
                key != trackedUserId -> Logger.log(TAG, UserIdChangedLog)
                response.code != 200 -> Logger.logError(TAG, CheckTicketsFailedLog(response))
                else -> onUnread(key, UnreadMessages(JSONObject(response.body as String)).unread)
            }

            override fun onError(error: Throwable) = Logger.logException(TAG, error) { "[HTTP] check tickets failed, cause: " }
        })
    }

    /** A POST of {"project_id","user_id"} authorised by the request token. */
    private fun post(url: java.net.URL, key: String, credential: Credential) = HttpRequest {
        this.url = url
        val body = JSONObject().put("project_id", projectId).put("user_id", key)
        setMethod(HttpMethod.POST, TextRequestBodies.create(body.toString()))
        headers.add("Authorization" to "Bearer ${credential.requestToken}")
    }

    companion object {
        private const val TAG = "MGSupportTicketManager"
        const val MAX_ATTEMPTS = 5
        const val RECONNECT_DELAY_SECONDS = 2
        /** Period after which spent attempts start over, when allowed. */
        const val RESET_PERIOD_MILLIS = 5 * 60_000L

        /**
         * Retries tracking key after delaySeconds while attempts are left; once they are spent,
         * and if allowed (canResetAttempts), ReconnectTimerTaskCallback starts over every RESET_PERIOD_MILLIS.
         */
        @JvmStatic
        fun scheduleReconnect(manager: TicketManager, key: String, delaySeconds: Int) = synchronized(manager) {
            if (key != manager.trackedUserId || manager.inBackground) return
            manager.reconnectTask?.let(TimerTaskCanceller)
            manager.reconnectTask = when {
                manager.retryCount.get() > 0 -> {
                    manager.retryCount.decrementAndGet()
                    manager.timer.schedule(delaySeconds * 1000L) {
                        synchronized(manager) { if (key == manager.trackedUserId && !manager.inBackground) manager.start(key) }
                    }
                }
                manager.canResetAttempts -> manager.timer.schedule(RESET_PERIOD_MILLIS, RESET_PERIOD_MILLIS, ReconnectTimerTaskCallback(manager, key))
                else -> null
            }
        }
    }
}
