/*
 * Opens the MyGames Hub in a browser through a signed URL, resumes a Hub page saved in shared
 * preferences, forwards CRM email subscription calls and hands session-token work to
 * SessionTokenManager. A saved page flows from checkExistOpenPage, which parses the stored URI,
 * into openHub, which collects and signs the query parameters once the device id arrives, and then
 * into tryToOpen, which starts the activity. The isExistPageOpen flag is shared across that path:
 * it is taken before a resume starts and released once the attempt succeeds, fails or is dropped.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.core.content.edit
import androidx.core.net.toUri
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.authentication.crm.internal.CRMWrapper
import games.my.mrgs.authentication.internal.AuthUtils
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import games.my.mrgs.authentication.mygames.internal.api.ServerApiImp
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.utils.MRGSURLEncoder
import games.my.mrgs.utils.optional.BiConsumer
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class MyGamesKt(
    private val projectId: String,
    private val settings: MRGSMyGamesAuthParams,
    onCredentialChanged: (MRGSCredentials?) -> Unit
) {

    /**
     * SupervisorJob keeps one failed token-checking launch from cancelling the scope for later
     * launches, which run on Dispatchers.Default.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSMyGamesAuth")
    )
    /**
     * Set while a stored Hub page is being resumed, so that concurrent checkExistOpenPage calls do
     * not open it twice.
     */
    private val isExistPageOpen: AtomicBoolean = AtomicBoolean(false)

    private val api: ServerApi = ServerApiImp(projectId, (MRGService.getInstance() as MRGServiceImpl).host)

    private val sessionTokenManager: SessionTokenManager

    init {
        // Assigned before attachEmailSupport, so the setSessionToken and runSessionTokenChecking
        // callbacks passed there find the manager already initialised.
        sessionTokenManager = SessionTokenManager(api, this::getLocale, onCredentialChanged)
        (MRGSCRM.getInstance() as CRMWrapper).attachEmailSupport(
            settings,
            {
                (MRGSMyGames.getInstance() as MyGamesWrapper).accessToken
            },
            {
                (MRGSMyGames.getInstance() as MyGamesWrapper).currentUser
            },
            { setSessionToken(sessionToken = it) },
            { runSessionTokenChecking() }
        )
    }

    /**
     * Reached only from openHub with a finished, signed URL; a non-null packageName is the browser
     * that was requested for the page.
     */
    private fun tryToOpen(hubUri: String, packageName: String? = null) {
        val context = MRGService.getAppContext()
        val intent = getRedirectIntent(hubUri.toUri())
        var withoutPackage = false
        try {
            MRGSLog.d("MRGSMyGamesAuth try to open MyGames Hub: $hubUri")
            // The intent is pinned to packageName only when isBrowserPackageInstall accepts it;
            // otherwise the system chooses the handler.
            if (isBrowserPackageInstall(context!!, packageName)) {
                withoutPackage = true
                intent.`package` = packageName
            }
            context.startActivity(intent)

            // The stored URI is removed only after a successful start of a resumed page, so a
            // failed attempt can be retried later.
            if (isExistPageOpen.get()) {
                getOpenHubSharedPreferences()?.let { prefs ->
                    prefs.edit {
                        remove("openHubUri")
                    }
                }
                isExistPageOpen.set(false)
            }
        } catch (exception: ActivityNotFoundException) {
            if (withoutPackage) {
                // retry with the default handler when the requested browser can't open the page
                tryToOpen(hubUri)
            } else {
                MRGSLog.error("MRGSMyGamesAuth couldn't open MyGames Hub, cause: ", exception)
            }
            // Released after the retry returns, so the flag is still set during the retry and a
            // successful retry still clears the stored URI.
            isExistPageOpen.set(false)
        }
    }

    /**
     * Runs only when preferences exist, a non-empty URI is stored and compareAndSet wins the flag.
     * The content, additional and browser query parameters are read from that URI.
     */
    fun checkExistOpenPage(user: MRGSUser?, token: MRGSAccessToken?) {
        try {
            getOpenHubSharedPreferences()?.let { prefs ->
                getPendingOpenHubUri()?.let { hubUri ->
                    if (isExistPageOpen.compareAndSet(false, true)) {
                        val uri = hubUri.toUri()
                        val hubPage = uri.getQueryParameter("content")
                        val hubAdditionalParams = uri.getQueryParameter("additional")
                        val packageName = uri.getQueryParameter("browser")
                        MRGSLog.d("MyGamesKt#checkExistOpenPage get page: $hubPage, additional: $hubAdditionalParams, browser: $packageName")

                        hubPage?.let { page ->
                            val params = mutableMapOf("content" to page)
                            hubAdditionalParams?.let { encodeParams ->
                                addAdditionalParams(encodeParams, params)
                            }

                            openHub(
                                MRGSMyGamesHubPage.customPage(params),
                                user,
                                token,
                                packageName = packageName
                            )
                            // The flag stays set here; tryToOpen releases it after the start
                            // attempt.
                            return
                        }
                        // A stored URI with no content parameter is discarded, so it is not
                        // retried on every check.
                        isExistPageOpen.set(false)
                        prefs.edit {
                            remove("openHubUri")
                        }
                    }
                }
            }
        } catch (nullPointerException: NullPointerException) {
            // Releases the flag but keeps the stored URI, so a later check can try again.
            isExistPageOpen.set(false)
            MRGSLog.d("MyGamesKt#checkExistOpenPage can't get page: $nullPointerException")
        }
    }

    fun openHub(
        hubPage: MRGSMyGamesHubPage?,
        user: MRGSUser?,
        token: MRGSAccessToken?,
        placement: String? = null,
        packageName: String? = null
    ) {
        // The reversed comparator orders keys in descending order, for example userId before t
        // before platform. The signed string below follows this order, so changing the comparator
        // changes the hash.
        val keyStrings = TreeMap<String, String> { key1, key2 -> key2.compareTo(key1) }

        keyStrings["t"] = MRGS.timeUnix().toString()
        keyStrings["platform"] = "Android"

        // The cookie parameter is added only when this system property is set and not empty.
        System.getProperty("mrgs.mygames.operdev").takeUnless { it.isNullOrEmpty() }?.let {
            keyStrings["cookie"] = it
        }

        MRGSApplication.getInstance().run {
            keyStrings["appId"] = appId
            applicationVersion.takeUnless { it.isNullOrEmpty() }?.run {
                keyStrings["appVersion"] = MRGSURLEncoder.encodeUTF8(this)
            }
            applicationBuild.takeUnless { it.isNullOrEmpty() }?.run {
                keyStrings["appBuild"] = this
            }
        }
        MRGSUsers.getInstance().run {
            currentUserId.takeUnless { it.isNullOrEmpty() }?.let {
                keyStrings["userId"] = it
            }
            nickname.takeUnless { it.isNullOrEmpty() }?.let {
                keyStrings["nickname"] = MRGSURLEncoder.encodeUTF8(it)
            }
        }
        val device = MRGSDevice.getInstance()
        device.run {
            country.takeUnless { it.isNullOrEmpty() }?.let {
                keyStrings["country"] = it
            }
            language.takeUnless { it.isNullOrEmpty() }?.let {
                keyStrings["language"] = it
            }
            DeviceUtils.getAppsFlyerId().takeUnless { it.isNullOrEmpty() }?.let {
                keyStrings["appsflyerId"] = it
            }
        }

        // get page
        hubPage?.let {
            // Page parameters are joined in ascending key order and pairs with an empty key or
            // value are skipped. The whole string is then Uri-encoded, so {content=profile, tab=1}
            // becomes content%3Dprofile%26tab%3D1 in a single path value.
            var page = ""
            it.params.toSortedMap().forEach { (key, value) ->
                if (key.isNotEmpty() && value.toString().isNotEmpty()) {
                    if (page.isNotEmpty()) {
                        page += "&"
                    }
                    page += "${key}=$value"
                }
            }
            if (page.isNotEmpty()) {
                page = Uri.encode(page)
                keyStrings["path"] = page
            }
        }

        placement.takeIf {
            !it.isNullOrEmpty()
        }?.let {
            val encodePlacement = MRGSURLEncoder.encodeUTF8(placement)
            keyStrings["placement"] = encodePlacement
        }

        user?.let {
            val userId = it.userId
            userId.takeIf { id ->
                !id.isNullOrEmpty()
            }?.let {
                keyStrings["mygamesUserId"] = userId
            }
        }
        // A null or expired token is left out instead of being sent.
        token.takeIf {
            it != null && !AuthUtils.isExpired(it)
        }?.let {
            keyStrings["mygamesAccessToken"] = it.accessToken
        }

        DeviceUtils.getGPStoreCountryCode().takeUnless { it.isNullOrEmpty() }?.let {
            keyStrings["storeCountryCode"] = it
        }

        settings.host.takeUnless { it.isNullOrEmpty() }?.let {
            var host = it
            try {
                host = host.toUri().host!!
            } catch (ignore: Exception) {
            }
            keyStrings["host"] = host
        }

        // Everything from here on runs inside the device-id callback, and a null id throws at the
        // `!!`.
        device.getOpenUDID { deviceId ->
            keyStrings["deviceId"] = deviceId!!

            // Values are joined without further encoding, in the map's descending key order.
            var keyValues = ""
            keyStrings.forEach { (keyParam, valueParam) ->
                if (keyValues.isNotEmpty()) {
                    keyValues += "&"
                }
                keyValues += "$keyParam=$valueParam"
            }
            // The MD5 input is the joined pairs, then "&", the string from show_encript_string,
            // another "&" and the app secret. The hash is appended after the ordered pairs.
            val hash =
                MRGS.md5(keyValues
                    .plus("&")
                    .plus(MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT))
                    .plus("&")
                    .plus(MRGSApplication.getInstance().appSecret))

            val url =
                "${(MRGService.getInstance() as MRGServiceImpl).host.mrgsHost}pub/mygamesHub.php?$keyValues&hash=$hash"
            tryToOpen(url, packageName)
        }
    }

    /**
     * Only failures reach the caller; a successful subscription triggers no callback.
     */
    fun subscribe(activity: Activity, email: String? = null, onError: ((MRGSError) -> Unit)?) {
        val params =
            MRGSCRM.SubscribeParams.newBuilder(MRGSCRMNetwork.MY_GAMES_EMAIL)
                .setEmail(email).build()
        MRGSCRM.getInstance().subscribe(activity, params) { error ->
            if (error != null) {
                onError?.invoke(error)
            }
        }
    }

    /**
     * Reports true when any returned network is MY_GAMES_EMAIL, and passes the CRM error through
     * unchanged.
     */
    fun isSubscribed(callback: BiConsumer<Boolean, MRGSError?>) {
        MRGSCRM.getInstance()
            .isSubscribed { networks, error ->
                callback.accept(
                    networks.any { it.network == MRGSCRMNetwork.MY_GAMES_EMAIL },
                    error
                )
            }
    }

    fun setSessionToken(sessionToken: String?) {
        sessionTokenManager.setSessionToken(sessionToken)
    }

    /**
     * Returns at once, because the restore and the checking run in a coroutine on the background
     * scope.
     */
    fun restoreAndRunSessionTokenChecking() {
        coroutineScope.launch {
            sessionTokenManager.restoreAndRunSessionTokenChecking()
        }
    }

    fun runSessionTokenChecking() {
        coroutineScope.launch {
            sessionTokenManager.runSessionTokenChecking()
        }
    }

    /**
     * Unlike the start methods, this call goes directly to the manager on the caller's thread.
     */
    fun stopSessionTokenChecking() {
        sessionTokenManager.stopSessionTokenChecking()
    }

    /**
     * A stored empty string counts as no pending page.
     */
    fun hasPendingOpenPage(): Boolean = getPendingOpenHubUri() != null

    internal val authHost: String
        get() {
            val host = settings.host
            var hostPath = "account.my.games"
            if (host != null && host.isNotEmpty()) {
                if (host.startsWith("http://") || host.startsWith("https://")) {
                    return host.toUri().host!!
                }
                hostPath = "account.$host"
            }
            if (settings.isDevEnvironment) {
                hostPath = hostPath.replace("account.", "account.dev-")
            }
            return hostPath
        }

    /**
     * English maps to en_US; any other language is doubled with an uppercase region, so de becomes
     * de_DE.
     */
    private fun getLocale(): String {
        val deviceLanguage = MRGSDevice.getInstance().language
        return if (deviceLanguage == "en") {
            "en_US"
        } else {
            deviceLanguage.plus("_").plus(deviceLanguage.uppercase(Locale.getDefault()))
        }
    }

    private fun getOpenHubSharedPreferences() =
        MRGService.getAppContext()?.getSharedPreferences("openHubSharedPreferences", Context.MODE_PRIVATE)

    private fun getPendingOpenHubUri() = getOpenHubSharedPreferences()
        ?.getString("openHubUri", null)
        ?.let { if (it.isEmpty()) null else it }

    /**
     * Input that contains '&' is split as plain pairs. Any other input is treated as encoded: %3D
     * becomes '=' and the string is split on %26, so a%3D1%26b%3D2 yields a=1 and b=2.
     */
    private fun addAdditionalParams(encodeParams: String, params: MutableMap<String, String>) {
        var paramsString = encodeParams.trim()

        val parameters = if (paramsString.contains('&')) {
            paramsString.split('&')
        } else {
            paramsString = paramsString.replace("%3D", "=")
            paramsString.split("%26")
        }
        parameters.forEach { parameter ->
            val equalsIndex = parameter.indexOf('=')
            // Parts with no '=' or with an empty key are skipped. A later duplicate key overwrites
            // an earlier one, and this includes content.
            if (equalsIndex > 0) {
                val key = parameter.substring(0, equalsIndex)
                val value = parameter.substring(equalsIndex + 1)
                params[key] = value
            }
        }
    }
}
