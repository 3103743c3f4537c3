/*
 * Holds the SDK's core services and relays the app's lifecycle to them from MRGServiceImpl. start
 * builds a store manager and a purchase tracker only for the ANDROID platform, then starts
 * analytics and Firebase. onAppStarted tells the store manager and, once the service reports it is
 * initialized, announces the session. That request waits for the device id, runs in the
 * background, and feeds the server's time and config back into the service. storeManager and
 * payAutoTracker are set by start and read by the lifecycle calls, so those calls do nothing to
 * them before start.
 */
package games.my.mrgs.internal

import android.content.Context
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.analytics.MRGSAppsFlyerParams
import games.my.mrgs.analytics.internal.MRGSAnalyticsImpl
import games.my.mrgs.firebase.internal.FirebaseAnalyticsImpl
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.postJsonObject
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.internal.diagnostics.SelfDiagnostics
import games.my.mrgs.internal.payautotracker.PayAutoTracker
import games.my.mrgs.internal.store.CountryStoreProvider
import games.my.mrgs.internal.store.StoreManager
import games.my.mrgs.internal.utils.makeHttpRequest
import games.my.mrgs.internal.utils.serverTimeOrException
import games.my.mrgs.utils.MRGSThreadUtil
import org.json.JSONObject

/** The core services MRGServiceImpl starts and feeds with the app's lifecycle. */
internal object CoreServices {
    private var storeManager: StoreManager? = null
    private var payAutoTracker: PayAutoTracker? = null

    fun onStartCalled() = SelfDiagnostics.core.onCoreInitializationCalled()

    fun start(context: Context, params: MRGServiceParams, moduleParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams>) {
        SelfDiagnostics.core.onSubscribeOnLifecycleCalled()
        CountryStoreProvider.initialize(context, params.platform)
        // On a repeated start, the manager from the earlier start is told the app stopped before a
        // new one replaces it.
        storeManager?.onAppStopped()
        storeManager = if (params.platform == MRGSPlatform.ANDROID) StoreManager(context) else null
        payAutoTracker = if (params.platform == MRGSPlatform.ANDROID) {
            // The tracker takes its host from the running service; getInstance must return an
            // MRGServiceImpl here, or the cast throws.
            val service = games.my.mrgs.MRGService.getInstance() as MRGServiceImpl
            PayAutoTracker.google(context, params.appId, params.appSecret, service.host).also { it.start() }
        } else null
        // A missing AppsFlyer entry, or one of another type, falls back to default
        // MRGSAppsFlyerParams.
        MRGSAnalyticsImpl.INSTANCE.start(context, moduleParams[MRGSAppsFlyerParams::class.java] as? MRGSAppsFlyerParams ?: MRGSAppsFlyerParams())
        FirebaseAnalyticsImpl.INSTANCE.initialize()
    }

    fun onStartFinished() = SelfDiagnostics.core.onCoreInitializationFinished()

    /** The app came to the foreground: a new session, announced to the server. */
    fun onAppStarted(service: MRGServiceImpl) {
        SelfDiagnostics.core.onAppStartCalled()
        storeManager?.onAppStarted()
        // Foreground events that come before the service is initialized skip the server request.
        // Only this method calls applicationRun.
        if (service.isInitialized) applicationRun(service)
    }

    fun onAppStopped() {
        storeManager?.onAppStopped()
    }

    fun onActivityResumed() = SelfDiagnostics.core.onActivityResumeCalled()

    /** Tells the server the app runs (with the device id); its answer sets server time and remote config. */
    private fun applicationRun(service: MRGServiceImpl) {
        SelfDiagnostics.core.onApplicationRunCalled()
        // The device id arrives in a callback, and the HTTP call is then moved off the callback's
        // thread.
        MRGSDevice.getInstance().getOpenUDID { deviceId ->
            SelfDiagnostics.core.onApplicationRunWithDeviceIdCalled()
            MRGSThreadUtil.invokeInBackground {
                try {
                    SelfDiagnostics.core.onApplicationRunRequestCalled()
                    val app = MRGSApplication.getInstance()
                    val response = makeHttpRequest(games.my.mrgs.internal.api.HttpRequest {
                        url(service.host.applicationRun(app.appId ?: ""))
                        postJsonObject(MediaType.APPLICATION_JSON) {
                            put("deviceId", deviceId)
                            put("userId", MRGSUsers.getInstance().currentUserId)
                            put("platform", service.platform?.platformName)
                            put("appVersion", app.applicationVersion)
                        }
                    })
                    // The server time is divided by 1000 into seconds, and setServerTime turns it
                    // into an offset from the device clock.
                    service.setServerTime(response.serverTimeOrException() / 1000L)
                    // Config changes only when the body has a "config" object. A null body throws
                    // here and ends in the catch.
                    JSONObject(response.body()!!).optJSONObject("config")?.let { MRGSRemoteConfig.getInstance().update(it) }
                } catch (e: Exception) {
                    // Any failure is only logged, and the earlier server time offset and remote
                    // config stay as they were.
                    MRGSLog.error("MRGService applicationRun failed", e)
                }
            }
        }
    }
}
