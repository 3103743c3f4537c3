package games.my.support.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import games.my.support.MGException
import games.my.support.MGSupport
import games.my.support.MGSupportParams
import games.my.support.MGSupportWidgetConfig
import games.my.support.function.Consumer
import games.my.support.internal.bridge.CentrifugeCredentialProviderBridge
import games.my.support.internal.bridge.WidgetCredentialProviderBridge
import games.my.support.provider.MGCentrifugeCredentialProvider
import games.my.support.provider.MGProvider
import games.my.support.provider.MGWidgetCredentialProvider

/**
 * The support SDK behind MGSupport.getInstance(): opens the widget screen and keeps the unread
 * ticket count of the current user.
 */
class MGSupportImpl : MGSupport() {
    internal var params = MGSupportParams()
    internal lateinit var context: Context
    internal var projectId = ""
    @Volatile internal var userId: String? = null
    @Volatile internal var shown = false
    @Volatile private var initialized = false

    internal val apiLazy: Lazy<AuthUrlBuilder> = lazy(AuthUrlBuilderFactory(this))
    internal val connectionHostLazy: Lazy<ConnectionHost> = lazy(HostLookup(this))
    private val ticketManagerLazy = lazy(TicketManagerFactory(this))

    @Volatile internal var widgetProvider: MGWidgetCredentialProvider? = null
    @Volatile private var centrifugeProvider: MGCentrifugeCredentialProvider? = null
    @Volatile private var listener: OnUnreadTicketsChangedListener? = null
    @Volatile private var unreadCount = 0

    override fun initialize(context: Context, userId: String?) = initialize(context, userId, null)

    override fun initialize(context: Context, userId: String?, params: MGSupportParams?) {
        val started = SystemClock.elapsedRealtime()
        synchronized(this) {
            if (initialized) return Logger.log(TAG, SdkAlreadyInitializedLog)
            this.context = context.applicationContext
            projectId = this.context.packageName
            this.params = params ?: MGSupportParams()
            this.userId = userId
            initialized = true
        }
        (LifecycleWatcherHolder.getInstance() as LifecycleWatcher2).supportHolder = SupportServiceHolder(this)
        refreshTicketsIfNeeded()
        Logger.log(TAG, InitFinishedLog(SystemClock.elapsedRealtime() - started))
    }

    override fun isInitialized() = initialized

    override fun setUserId(userId: String?) {
        if (userId == this.userId) return
        this.userId = userId
        unreadCount = 0
        if (!initialized) return
        if (userId.isNullOrEmpty()) {
            if (ticketManagerLazy.isInitialized()) ticketManagerLazy.value.stopTracking()
        } else {
            ticketManagerLazy.value.startTracking(userId)
        }
    }

    override fun getUserId(): String? {
        Logger.log(TAG, CustomUserIdLog(this))
        return userId
    }

    override fun show(activity: Activity) = show(activity, null, null)

    override fun show(activity: Activity, onError: Consumer<MGException>?) = show(activity, null, onError)

    override fun show(activity: Activity, config: MGSupportWidgetConfig?) = show(activity, config, null)

    override fun show(activity: Activity, config: MGSupportWidgetConfig?, onError: Consumer<MGException>?) {
        shown = true
        val intent = Intent().setClassName(activity, "games.my.support.internal." + SupportActivityInfo.ACTIVITY_NAME)
            .putExtra(MyGamesSupportActivity.EXTRA_CONFIG, config ?: MGSupportWidgetConfig())
            .putExtra(MyGamesSupportActivity.EXTRA_RECEIVER, CoreErrorHandler(this, onError))
        activity.startActivity(intent)
    }

    /** Takes a widget or centrifuge credential provider; false for any other provider. */
    override fun <T> registerProvider(provider: MGProvider<T>): Boolean = when (provider) {
        is MGWidgetCredentialProvider -> {
            widgetProvider = WidgetCredentialProviderBridge(provider)
            true
        }
        is MGCentrifugeCredentialProvider -> {
            centrifugeProvider = CentrifugeCredentialProviderBridge(provider)
            userId?.takeIf { initialized && it.isNotEmpty() }?.let { ticketManagerLazy.value.startTracking(it) }
            true
        }
        else -> false
    }

    override fun getUnreadTicketsCount(): Int {
        if (!initialized) {
            Logger.logError(TAG, UnreadCountNotInitializedLog)
            return 0
        }
        if (userId.isNullOrEmpty()) {
            Logger.logError(TAG, UserIdMissingLog)
            return 0
        }
        return unreadCount.also { Logger.log(TAG, UnreadTicketsCountLog(it)) }
    }

    override fun setOnUnreadTicketsChangedListener(listener: OnUnreadTicketsChangedListener?) {
        this.listener = listener
    }

    /** After the widget closed (tickets may have been read) and at start: a fresh count. */
    internal fun refreshTicketsIfNeeded() {
        val id = userId
        if (initialized && !id.isNullOrEmpty()) ticketManagerLazy.value.refresh(id)
    }

    internal fun onCentrifugeCredentialRequested(callback: (MGCentrifugeCredentialProvider.Credential?, Exception?) -> Unit) {
        val provider = centrifugeProvider ?: return callback(null, MGSupportStateException())
        try {
            provider.onRequested(Consumer { callback(it, null) })
        } catch (e: Exception) {
            callback(null, e)
        }
    }

    internal fun onUnreadTicketsChanged(userId: String, count: Int) {
        if (userId != this.userId || count == unreadCount) return
        unreadCount = count
        listener?.let { runOnMainThread { it.onUnreadTicketsChanged(userId, count) } }
    }

    internal fun onApplicationStarted() {
        if (ticketManagerLazy.isInitialized()) ticketManagerLazy.value.resume()
    }

    internal fun onApplicationStopped() {
        if (ticketManagerLazy.isInitialized()) ticketManagerLazy.value.pause()
    }

    private companion object {
        const val TAG = "MGSupport"
    }
}
