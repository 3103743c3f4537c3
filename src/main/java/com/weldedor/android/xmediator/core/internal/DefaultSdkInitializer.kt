/*
 * Brings the SDK up once per process and hands the outcome to every caller of initialize. The
 * first call records its callback and launches the work on a main-thread coroutine. Later calls
 * either get the stored result at once or queue their callback until finish runs. config, registry
 * and startedAt are published only at the end of a successful run, so before that they read as
 * null and loader() finds nothing. Callers from other threads see result, config and loaders
 * through @Volatile fields and a concurrent map.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class InitModes(val testMode: Boolean, val verboseMode: Boolean)

object InitModesResolver {
    /** A developer override of the test mode wins over the app's setting. */
    fun resolve(settings: InitSettings): InitModes =
        InitModes(DeveloperSettingsHelper.overrideTestMode ?: settings.test, settings.verbose)
}

/**
 * Starts the SDK: reads the mediation config, creates each network it names by class name,
 * initialises them all at once (each reports a MediationResult), then builds one loader per ad
 * type. A config that cannot be read fails the init; a failing network only leaves its waterfall
 * entries out.
 */
class DefaultSdkInitializer(
    private val configSource: (Context) -> String = { ctx ->
        ctx.resources.openRawResource(R.raw.com_weldedor_xmediator_config).bufferedReader().use { it.readText() }
    },
) {
    // Null until finish runs. It is set under the pending lock, so each initialize call either
    // sees it or has its callback queued before the list is drained.
    @Volatile
    var result: InitResult? = null
        private set
    // Stays null after a failed init. DebuggingSuiteRepository.init reads its networks.
    @Volatile
    var config: MediationConfig? = null
        private set
    var registry: NetworkRegistry? = null
        private set
    var appKey: String? = null
        private set
    /** When the init finished successfully. */
    var startedAt: AppUptime? = null
        private set
    // The live map is handed out by loaders(), so readers see loaders as they are added, not a
    // copy.
    private val loaders = ConcurrentHashMap<AdType, LoaderWrapper>()
    private val pending = mutableListOf<(InitResult) -> Unit>()
    // Read and written only inside the pending lock, so the launch below runs at most once.
    private var started = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val category = Category("INIT")

    fun loader(type: AdType): LoaderWrapper? = loaders[type]

    fun loaders(): Map<AdType, LoaderWrapper> = loaders

    fun initialize(
        activity: Activity,
        key: String,
        settings: InitSettings,
        onInit: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        val app = activity.application
        CoreDependencies.application = app
        // On later calls this points the existing registry, and so new adapters, at the newest
        // activity. On the first call registry is still null and nothing happens.
        registry?.activity = WeakReference(activity)
        synchronized(pending) {
            // A call that arrives after the start but before the end only queues onInit. Its key,
            // settings and onMediationResult are ignored.
            result?.let { return onInit(it) }
            pending += onInit
            if (started) return
            started = true
        }
        appKey = key
        val modes = InitModesResolver.resolve(settings)
        XMediatorLogger.verbose = modes.verboseMode
        // In test mode the event viewer records even before the suite is opened.
        CoreDependencies.debugGate.open = modes.testMode
        scope.launch {
            // On a parse failure config, registry and startedAt stay null and no loaders exist.
            // Because started stays true, later calls get the same failed result and nothing
            // retries.
            val config = runCatching { MediationConfig.parse(configSource(app)) }.getOrElse {
                XMediatorLogger.error(category) { "Mediation config could not be read: ${it.message}" }
                HealthCheck.initFailed()
                return@launch finish(InitResult(false, "Invalid mediation config: ${it.message}"))
            }
            config.toggles["event_viewer"]?.let { XMediatorToggles.eventViewerEnabled = it }
            config.toggles["health_check_badge"]?.let { XMediatorToggles.healthCheckBadgeToggleEnabled = it }
            val registry = NetworkRegistry(app, WeakReference(activity))
            // Each network starts its init in its own async block. awaitAll holds the loader setup
            // until every network has reported.
            config.networks.values.map { def ->
                async {
                    val outcome = runCatching {
                        // The network is built reflectively from its no-argument constructor,
                        // which may be private. A missing class or a wrong type throws, and
                        // runCatching turns that into the error string.
                        val network = Class.forName(def.className).getDeclaredConstructor()
                            .apply { isAccessible = true }.newInstance() as MediationNetwork
                        network to network.initialize(def.params, app, registry.activity)
                    }
                    // Only a network whose init succeeded is added to the registry. For the
                    // others, LoaderWrapper.create later gives an Initialization error.
                    val error = outcome.fold({ (network, init) ->
                        if (init is Either.Error) init.error.message else null.also { registry.add(def.name, network) }
                    }, { it.toString() })
                    XMediatorLogger.info(category) { "Network ${def.name} init: ${error ?: "ok"}" }
                    // Called once per network, in the order the inits complete.
                    onMediationResult(MediationResult(def.name, error == null, error))
                }
            }.awaitAll()
            // Only ad types that some placement uses get a loader, built with default
            // LoaderConfig() when the config has no entry. loader(type) stays null for any other
            // type.
            config.placements.map { it.adType }.distinct().forEach { type ->
                loaders[type] = LoaderFactory.createLoader(
                    config.loaders[type] ?: LoaderConfig(), type.loaderName(), LoaderOptions(type.loaderName(), registry),
                )
            }
            this@DefaultSdkInitializer.config = config
            this@DefaultSdkInitializer.registry = registry
            // Set before finish, so CacheStateProviderImpl returns snapshots once callers hear of
            // success.
            startedAt = AppUptimeProviderImpl().current()
            finish(InitResult(true))
        }
    }

    private fun finish(initResult: InitResult) {
        val callbacks = synchronized(pending) {
            result = initResult
            pending.toList().also { pending.clear() }
        }
        // Callbacks run outside the lock, so a slow callback does not block other threads calling
        // initialize.
        callbacks.forEach { it(initResult) }
    }
}
