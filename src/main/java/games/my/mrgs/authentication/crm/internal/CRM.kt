/*
 * Runs the CRM subscription flows for Telegram and the email network on one project. Each request
 * resolves a user id and gets a subscription URL, either built locally from the attached email
 * auth settings or fetched from the CRM server. It then opens or returns that URL and registers a
 * watch, so the lazily created SubscriptionWatcher polls and reports subscriptions to the listener
 * on the UI thread. attachEmailSupport supplies the providers and session callbacks the email path
 * reads. Until it is called, email URLs come from the server and the session hooks do nothing.
 * Network work runs on a background supervisor scope, callbacks are delivered on Main, and
 * failures are caught per request and turned into MRGSError.
 */
package games.my.mrgs.authentication.crm.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.authentication.crm.internal.api.CrmServerApi
import games.my.mrgs.authentication.crm.internal.api.CrmServerApiImpl
import games.my.mrgs.authentication.crm.internal.api.SocialDeepLinkRequest
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.internal.AuthUtils
import games.my.mrgs.authentication.internal.utils.isWebViewAvailable
import games.my.mrgs.authentication.mygames.internal.OnSubscribeCallback
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.internal.utils.getDeviceId
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CRM(private val projectId: String) : MRGSCRM() {

    @Volatile private var accessTokenProvider: (() -> MRGSAccessToken?)? = null

    /**
     * Its user id, when non-empty, is sent as sezamUserId and read by the watcher. An empty id
     * counts as absent.
     */
    @Volatile var currentUserProvider: (() -> MRGSUser?)? = null

    /**
     * When null, or when its clientId is empty, the email URL is requested from the server instead
     * of being built locally.
     */
    @Volatile private var emailSettings: MRGSMyGamesAuthParams? = null

    /**
     * Read each time the watcher reports, so replacing it redirects later reports. When null,
     * reports are dropped.
     */
    @Volatile var listener: OnSubscribedListener? = null

    /**
     * Receives the email session token once the token is handed over. Null until
     * attachEmailSupport runs.
     */
    @Volatile private var onEmailSessionToken: ((String) -> Unit)? = null

    @Volatile private var onStartEmailSessionCheck: (() -> Unit)? = null

    /**
     * SupervisorJob keeps one failed request from cancelling the other launched requests and
     * watcher runs sharing this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSCRM"))

    /**
     * Created on first use, so the host is read then rather than at construction. The cast throws
     * if the MRGService instance is not an MRGServiceImpl.
     */
    private val crmApi: CrmServerApi by lazy {
        CrmServerApiImpl(projectId, (MRGService.getInstance() as MRGServiceImpl).host)
    }

    /**
     * The values are passed as lambdas, so language, user id and listener are read each time the
     * watcher calls them rather than fixed when it is created.
     */
    private val watcher: SubscriptionWatcher by lazy {
        SubscriptionWatcher(
            crmApi,
            { MRGSDevice.getInstance().language },
            { currentUserProvider?.invoke()?.userId?.takeIf { it.isNotEmpty() } },
            { subscriptions ->
                listener?.let { l -> ThreadUtils.runOnUiThread { l.onSubscribed(subscriptions) } }
            }
        )
    }

    /**
     * Overwrites all five fields on every call. Requests already running may see a mix of old and
     * new values, because each field is read separately.
     */
    fun attachEmailSupport(
        settings: MRGSMyGamesAuthParams,
        accessTokenProvider: () -> MRGSAccessToken?,
        currentUserProvider: () -> MRGSUser?,
        onSessionToken: (String) -> Unit,
        onStartSessionCheck: () -> Unit
    ) {
        this.emailSettings = settings
        this.accessTokenProvider = accessTokenProvider
        this.currentUserProvider = currentUserProvider
        this.onEmailSessionToken = onSessionToken
        this.onStartEmailSessionCheck = onStartSessionCheck
    }

    /**
     * Creates the watcher and API on first use and restores its stored watches on the background
     * scope.
     */
    fun restoreAndRunChecking() {
        coroutineScope.launch { watcher.restoreAndRun() }
    }

    override fun setOnSubscribedListener(listener: OnSubscribedListener?) {
        MRGSLog.function()
        this@CRM.listener = listener
    }

    override fun requestSubscriptionUrl(
        params: SubscriptionUrlParams,
        callback: BiConsumer<String?, MRGSError?>
    ) {
        // Order matters: the session token is handed over before the session check starts, then
        // the watch is added, and the URL is returned last. An exception in any step, including
        // the callbacks, ends in the catch with a null URL.
        coroutineScope.launch {
            try {
                val result = fetchSubscriptionUrl(params.network, params.userId, params.email)
                startEmailSessionToken(params.network, result)
                startEmailSessionCheck(params.network)
                startCrmWatch(params.network, result)
                withContext(Dispatchers.Main) { callback.accept(result.url, null) }
            } catch (e: Exception) {
                MRGSLog.error("MRGSCRM#requestSubscriptionUrl failed, cause: ", e)
                withContext(Dispatchers.Main) { callback.accept(null, e.toError()) }
            }
        }
    }
    /**
     * Same flow with no consumer, so success and errors are only logged.
     */
    override fun subscribe(activity: Activity, params: SubscribeParams) =
        subscribe(activity, params, null)

    override fun subscribe(
        activity: Activity,
        params: SubscribeParams,
        consumer: Consumer<MRGSError?>?
    ) {
        // The fetch runs on Default; only the activity and UI work switches to Main.
        coroutineScope.launch {
            try {
                val result = fetchSubscriptionUrl(params.network, params.userId, params.email)
                withContext(Dispatchers.Main) {
                    when (params.network) {
                        // The watch is added only after startActivity succeeds. If no app can open
                        // the URL, the inner catch reports an apiError and no watch is added.
                        MRGSCRMNetwork.TELEGRAM -> {
                            try {
                                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.url)))
                                startCrmWatch(params.network, result)
                                consumer?.accept(null)
                            } catch (e: Exception) {
                                MRGSLog.error("MRGSCRM couldn't open subscription url, cause: ", e)
                                consumer?.accept(AuthErrors.apiError(e.message))
                            }
                        }
                        MRGSCRMNetwork.MY_GAMES_EMAIL -> {
                            // This return leaves only the withContext block, so nothing else runs
                            // for this request.
                            if (!activity.isWebViewAvailable()) {
                                consumer?.accept(AuthErrors.apiError("WebView is not available."))
                                return@withContext
                            }
                            MyGamesSubscriptionActivity.start(
                                activity,
                                result.url,
                                object : MyGamesSubscriptionActivity.OnSubscriptionEvent {
                                    // Set when Continue starts the session token and watch. The
                                    // session check on close runs only if this is true.
                                    var wasContinuePressed = false
                                    override fun onContinuePressed() {
                                        wasContinuePressed = true
                                        startEmailSessionToken(params.network, result)
                                        startCrmWatch(params.network, result)
                                    }
                                    // Reports canceled even after Continue was pressed; the
                                    // session check still starts in that case.
                                    override fun onClosedByUser() {
                                        if (wasContinuePressed) {
                                            startEmailSessionCheck(params.network)
                                        }
                                        consumer?.accept(AuthErrors.canceled())
                                    }
                                    // An OnSubscribeCallback consumer receives USER_CANCELED. Any
                                    // other consumer receives null, meaning success.
                                    override fun onClosed() {
                                        if (wasContinuePressed) {
                                            startEmailSessionCheck(params.network)
                                        }
                                        if (consumer is OnSubscribeCallback) {
                                            consumer.accept(MRGSError(MRGSAuthenticationError.USER_CANCELED.code, "User close window."))
                                            return
                                        }
                                        consumer?.accept(null)
                                    }
                                }
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Catches fetch errors and exceptions thrown inside the Main block, such as from
                // MyGamesSubscriptionActivity.start.
                MRGSLog.error("MRGSCRM#subscribe failed, cause: ", e)
                withContext(Dispatchers.Main) { consumer?.accept(e.toError()) }
            }
        }
    }

    override fun isSubscribed(callback: BiConsumer<List<MRGSCRMSubscription>?, MRGSError?>) =
        isSubscribed(null, callback)

    override fun isSubscribed(userId: String?, callback: BiConsumer<List<MRGSCRMSubscription>?, MRGSError?>) {
        coroutineScope.launch {
            try {
                // error() throws IllegalStateException with the constant message, which toError
                // maps back to the same text.
                val id = resolveUserId(userId) ?: error(ERROR_USER_ID_REQUIRED)
                val currentUserId = currentUserProvider?.invoke()?.userId?.takeIf { it.isNotEmpty() }
                val networks = crmApi.getSubscriptions(id, MRGSDevice.getInstance().language, currentUserId)
                withContext(Dispatchers.Main) {
                    // Entries with subscribedAt of zero or less count as not subscribed and are
                    // dropped.
                    val result = networks
                        .filter { it.subscribedAt > 0 }
                        .map { Subscription(it.network, it.subscribedAt) }
                    callback.accept(result, null)
                }
            } catch (e: Exception) {
                MRGSLog.error("MRGSCRM#isSubscribed failed, cause: ", e)
                // On failure the callback gets an empty list, not null, together with the error.
                withContext(Dispatchers.Main) { callback.accept(emptyList(), e.toError()) }
            }
        }
    }

    private suspend fun fetchSubscriptionUrl(
        network: MRGSCRMNetwork,
        userId: String?,
        email: String?
    ): SubscriptionUrlResult {
        val resolvedUserId = resolveUserId(userId) ?: error(ERROR_USER_ID_REQUIRED)
        val currentUserId = currentUserProvider?.invoke()?.userId?.takeIf { it.isNotEmpty() }
        return when (network) {
            MRGSCRMNetwork.TELEGRAM -> {
                fetchSocialDeepLink(
                    SocialDeepLinkRequest(
                        network = MRGSCRMNetwork.TELEGRAM,
                        userId = resolvedUserId,
                        lang = MRGSDevice.getInstance().language,
                        sezamUserId = currentUserId
                    )
                )
            }
            MRGSCRMNetwork.MY_GAMES_EMAIL -> {
                // A fresh token is made for every email request and goes into both the local URL
                // and the server request.
                val sessionToken = newSessionToken(resolvedUserId)
                val localUrl = buildLocalEmailSubscriptionUrl(resolvedUserId, email, sessionToken)
                // A local URL has expiresAt 0 and subscribed false, so startCrmWatch always adds a
                // watch for it.
                if (localUrl != null) {
                    SubscriptionUrlResult(
                        url = localUrl,
                        userId = resolvedUserId,
                        sessionToken = sessionToken,
                        expiresAt = 0,
                        subscribed = false
                    )
                } else {
                    fetchSocialDeepLink(
                        emailSocialDeepLinkRequest(resolvedUserId, email, sessionToken, currentUserId)
                    )
                }
            }
        }
    }

    private suspend fun fetchSocialDeepLink(request: SocialDeepLinkRequest): SubscriptionUrlResult {
        val link = crmApi.createSocialDeepLink(request)
        // The session token is copied from the request, which is how the email token reaches
        // startEmailSessionToken.
        return SubscriptionUrlResult(
            url = link.url,
            userId = request.userId,
            sessionToken = request.sessionToken,
            expiresAt = link.expiresAt,
            subscribed = link.subscribed
        )
    }

    private fun buildLocalEmailSubscriptionUrl(
        ingameId: String,
        email: String?,
        sessionToken: String
    ): String? {
        // Returning null sends the caller to the server path.
        val settings = emailSettings ?: return null
        if (settings.clientId.isNullOrEmpty()) return null

        val builder = Uri.parse("https://${resolveAuthHost(settings)}")
            .buildUpon()
            .path("/subscription/")
            .appendQueryParameter("client_id", settings.clientId)
            .appendQueryParameter("ingame_id", ingameId)
            .appendQueryParameter("lang", emailLocale())
            .appendQueryParameter("country", MRGSDevice.getInstance().country)
            .appendQueryParameter("language", MRGSDevice.getInstance().language)
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("session_token", sessionToken)

        // The email parameter is added only when it is non-empty.
        if (!email.isNullOrEmpty()) {
            builder.appendQueryParameter("email", email)
        }

        // The token is appended only if a provider exists, AuthUtils does not report it expired,
        // and it is non-empty.
        accessTokenProvider?.invoke()
            ?.takeUnless { AuthUtils.isExpired(it) }
            ?.accessToken
            ?.takeIf { it.isNotEmpty() }
            ?.let { token -> builder.appendQueryParameter("access_token", token) }

        return builder.build().toString()
    }

    private fun resolveAuthHost(params: MRGSMyGamesAuthParams): String {
        val host = params.host
        if (!host.isNullOrEmpty()) {
            val isCustomEndpoint = host.startsWith("http://") || host.startsWith("https://")
            if (isCustomEndpoint) return Uri.parse(host).host!!
        }
        var endpoint = if (host.isNullOrEmpty()) "account.my.games" else "account.$host"
        if (params.isDevEnvironment) {
            // Dev is applied only to the derived endpoint, never to a full URL given in host.
            endpoint = endpoint.replace("account.", "account.dev-")
        }
        return endpoint
    }

    /**
     * Examples: "" becomes "en", giving "en_US"; "de" gives "de_DE". Uppercasing uses the default
     * locale.
     */
    private fun emailLocale(): String {
        val language = MRGSDevice.getInstance().language.ifEmpty { "en" }
        return if (language == "en") {
            "en_US"
        } else {
            "${language}_${language.uppercase(Locale.getDefault())}"
        }
    }

    /**
     * An empty email, an expired token and an empty custom host are all sent as null rather than
     * as empty values.
     */
    private fun emailSocialDeepLinkRequest(
        userId: String,
        email: String?,
        sessionToken: String,
        currentUserId: String?
    ): SocialDeepLinkRequest {
        val device = MRGSDevice.getInstance()
        val accessToken = accessTokenProvider?.invoke()
        return SocialDeepLinkRequest(
            network = MRGSCRMNetwork.MY_GAMES_EMAIL,
            userId = userId,
            lang = device.language,
            email = email?.takeIf { it.isNotEmpty() },
            accessToken = accessToken?.takeUnless { AuthUtils.isExpired(it) }?.accessToken,
            country = device.country,
            language = device.language,
            platform = "Android",
            sessionToken = sessionToken,
            customHost = emailSettings?.host?.takeIf { it.isNotEmpty() },
            sezamUserId = currentUserId
        )
    }

    /**
     * Acts only for the email network. It does nothing until attachEmailSupport has set the
     * callback or when the result has no token.
     */
    private fun startEmailSessionToken(network: MRGSCRMNetwork, result: SubscriptionUrlResult) {
        if (network == MRGSCRMNetwork.MY_GAMES_EMAIL) {
            result.sessionToken?.let { onEmailSessionToken?.invoke(it) }
        }
    }

    private fun startEmailSessionCheck(network: MRGSCRMNetwork) {
        if (network == MRGSCRMNetwork.MY_GAMES_EMAIL) {
            onStartEmailSessionCheck?.invoke()
        }
    }

    /**
     * Nothing is watched when the server says the user is already subscribed. Each call adds a
     * watch and launches another watcher run.
     */
    private fun startCrmWatch(network: MRGSCRMNetwork, result: SubscriptionUrlResult) {
        if (result.subscribed) return
        watcher.addWatch(network, result.userId, result.expiresAt)
        coroutineScope.launch { watcher.run() }
    }

    /**
     * An empty explicit id falls back to the current MRGSUsers id; if that is also empty, the
     * result is null.
     */
    private fun resolveUserId(userId: String?): String? =
        userId?.takeIf { it.isNotEmpty() }
            ?: MRGSUsers.getInstance().currentUserId?.takeIf { it.isNotEmpty() }

    // Token format: "<deviceId>-<uuid>-<userId>", the device id part is omitted when unknown.
    private suspend fun newSessionToken(userId: String): String =
        buildString {
            val deviceId = MRGSDevice.getInstance().getDeviceId()
            if (!deviceId.isNullOrEmpty()) {
                append(deviceId).append("-")
            }
            // The random UUID makes tokens differ between requests for the same device and user,
            // e.g. "abc-<uuid>-42".
            append(UUID.randomUUID().toString()).append("-").append(userId)
        }

    /**
     * Carries the fetched URL and watch data from fetchSubscriptionUrl to the start helpers.
     */
    private class SubscriptionUrlResult(
        val url: String,
        val userId: String,
        val sessionToken: String?,
        val expiresAt: Long,
        val subscribed: Boolean
    )

    /**
     * Wraps any caught exception as an apiError carrying its message; a missing user id yields the
     * fixed text.
     */
    private fun Exception.toError(): MRGSError =
        if (this is IllegalStateException && message == ERROR_USER_ID_REQUIRED) {
            AuthErrors.apiError(ERROR_USER_ID_REQUIRED)
        } else {
            AuthErrors.apiError(message)
        }

    private companion object {
        /**
         * The same text is thrown by resolveUserId callers and matched in toError, so both uses
         * depend on this one value.
         */
        @Deprecated("Deprecated constant.")
        const val ERROR_USER_ID_REQUIRED = "userId is required."
    }
}
