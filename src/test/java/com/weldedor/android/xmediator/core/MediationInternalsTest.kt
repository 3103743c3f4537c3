/*
 * Checks the mediation SDK's internal parts under Robolectric with a plain Application: init mode
 * resolution, the initializer, the OkHttp interceptor chain, lifecycle attributes, banner sizing,
 * banner autorefresh bookkeeping and the log request JSON. The shared config declares one
 * simulated network, sim, and one banner placement, b, whose waterfall holds sim at eCPM 1.0.
 * Tests reuse the network's class name in their own config strings, and they reuse the placement's
 * waterfall entry to build load results.
 */
package com.weldedor.android.xmediator.core

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.internal.*
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.util.TreeSet

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediationInternalsTest {
    /**
     * sim is declared with init_failed set to true here. Tests that need other behaviour copy only
     * its class name into a config with different params.
     */
    private val config = MediationConfig.parse(
        """{"networks":{"sim":{"class":"com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.LoomitAdSimulationMediation","params":{"init_failed":"true"}}},
        "placements":[{"id":"b","type":"BANNER","waterfall":[{"network":"sim","ecpm":1.0}]}]}""",
    )

    @Test
    fun initModesFollowTheDeveloperOverrideAndABadConfigOrNetworkFailsAsReported() {
        // With no developer override, the test flag of InitSettings decides test mode.
        assertTrue(InitModesResolver.resolve(InitSettings(test = true, verbose = true)).testMode)
        // A developer override of false wins over test = true. It is set back to null because it
        // is a shared static setting that later tests would otherwise inherit.
        DeveloperSettingsHelper.overrideTestMode = false
        assertFalse(InitModesResolver.resolve(InitSettings(test = true)).testMode)
        DeveloperSettingsHelper.overrideTestMode = null

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The initializer takes its config text from a lambda. Text that is not JSON ends in a
        // failed result, not a thrown exception.
        val broken = DefaultSdkInitializer { "{ not json" }
        broken.initialize(activity, "k", InitSettings(), {}, {})
        idle()
        assertFalse(broken.result!!.isSuccess)

        // The simulated network waits its init time before the SDK reports the start.
        val slow = DefaultSdkInitializer { """{"networks":{"sim":{"class":"${config.networks.getValue("sim").className}","params":{"init_time":"200"}}},"placements":[]}""" }
        slow.initialize(activity, "k", InitSettings(), {}, {})
        // With an init_time of 200, there is still no result after 150 ms; after 250 ms in all,
        // the result is a success.
        idle(150)
        assertNull(slow.result)
        idle(100)
        assertTrue(slow.result!!.isSuccess)

        // A network told to fail its init reports it; the SDK still starts without it.
        val mediation = mutableListOf<MediationResult>()
        val failing = DefaultSdkInitializer { """{"networks":{"sim":{"class":"${config.networks.getValue("sim").className}","params":{"init_failed":"true"}}},"placements":[]}""" }
        // The second callback gets one result per network, here a single failure for sim.
        failing.initialize(activity, "k", InitSettings(), {}, { mediation += it })
        idle(500)
        assertTrue(failing.result!!.isSuccess)
        assertEquals(listOf(false), mediation.map { it.isSuccess })
        // A network whose init failed is left out of the registry.
        assertNull(failing.registry!!.get("sim"))
    }

    @Test
    fun interceptorChainRunsItsEntriesInOrderAndTheLoggerKeepsTheErrorBody() {
        val calls = mutableListOf<String>()
        // The upstream chain is a dynamic proxy. request returns a fixed request, and proceed
        // records "upstream" and answers 500 with a JSON body; any other method returns null.
        val upstream = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Interceptor.Chain::class.java)) { _, method, args ->
            when (method.name) {
                "request" -> Request.Builder().url("http://127.0.0.1/x").build()
                "proceed" -> {
                    calls += "upstream"
                    Response.Builder().request(args[0] as Request).protocol(Protocol.HTTP_1_1).code(500).message("err")
                        .body("""{"code":3}""".toResponseBody("application/json".toMediaType())).build()
                }
                else -> null
            }
        } as Interceptor.Chain
        val marker = Interceptor { chain -> calls += "marker"; chain.proceed(chain.request()) }
        // The entries go into a TreeSet, so the chain visits them in InterceptorEntry's ordering,
        // not in list order. The logger adds nothing to calls, so only marker and upstream appear.
        val entries = TreeSet(listOf(InterceptorEntry(2, marker), InterceptorEntry(1, ResponseLoggingInterceptor.INSTANCE)))
        val response = InterceptorChain(upstream, entries).proceed(upstream.request())
        assertEquals(listOf("marker", "upstream"), calls)
        // The logger reads the error body, yet the caller must still receive the full body
        // afterwards.
        assertEquals("""{"code":3}""", response.body!!.string())
    }

    @Test
    fun lifecycleAttributesAndAdaptiveBannerSize() {
        val attributes = AppLifecycleAttributes().buildLifecycleAttributes(AttributeContext())
        // A fresh context yields exactly these two keys, and visibility reads background.
        assertEquals(setOf("lifecycle_app_visibility", "lifecycle_status"), attributes.keys)
        assertEquals("background", attributes["lifecycle_app_visibility"])

        val context = RuntimeEnvironment.getApplication()
        // The provider returns a fixed height, or null when it finds none.
        fun provider(height: Int?) = object : BannerSizeProvider {
            override fun resolveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?) = height
        }
        val fallback = BannerSizeSource { Banner.Size.Phone }
        // A height of 60 at width 360 gives Adaptive(360, 60, 360). A null height falls back to
        // the size source, which gives Phone.
        assertEquals(Banner.Size.Adaptive(360, 60, 360), BannerSizeService(context, provider(60), fallback).resolveSize(360))
        assertEquals(Banner.Size.Phone, BannerSizeService(context, provider(null), fallback).resolveSize(360))
    }

    @Test
    fun networkAutorefreshReusesTheLastSuccessAndReportsFailuresAsNoFill() {
        val entry = config.placements[0].waterfall[0]
        // Builds a previous load result for b with a single success from sim under load id load-1.
        // Autorefresh builds on this result.
        val first = LoadResult("r0", "b", "life", "b", listOf(AdNetworkLoadInfo(entry, "load-1", null, null, emptyMap(), 5, 7)), null)
        val banner = Banner(RuntimeEnvironment.getApplication(), "b", Banner.Size.Phone)
        val listener = RecordingListener()
        banner.listener = listener
        // The adapter does nothing on load; the test calls the autorefresh listener's callbacks
        // directly.
        val adapter = object : BannerAdapter {
            override var loadListener: LoadableListener? = null
            override var showListener: AdapterShowListener? = null
            override val view = android.view.View(RuntimeEnvironment.getApplication())
            override fun load() {}
            override fun destroy() {}
        }
        val store = NetworkStateStore()
        val autorefresh = NetworkAutorefreshListener(
            banner, adapter, first, AdTypeLogger(Category("t")), store, PlacementInfoRepository { config }, ListenerFactory(),
        )
        // A refresh success stores a new record for b. Its last success keeps load-1 from the
        // earlier result and takes its sub network, "sub", from the callback. The banner listener
        // hears loaded, then impression.
        autorefresh.onLoaded(AdapterLoadInfo("sub"))
        val refreshed = store.latest("b")!!.lastSuccessful()!!
        assertEquals("load-1", refreshed.loadId)
        assertEquals("sub", refreshed.subNetwork)
        assertEquals(listOf("loaded:b", "impression"), listener.events)

        // A failed refresh reaches the listener as LoadError.NoFill, and the stored record then
        // holds exactly one FailedLoadInfo.
        autorefresh.onFailedToLoad(AdapterLoadError.NoFill)
        assertEquals("failed:${LoadError.NoFill}", listener.events.last())
        assertTrue(store.latest("b")!!.results.single() is FailedLoadInfo)

        // Without an earlier success nothing is stored.
        val empty = NetworkStateStore()
        // This uses the same banner and adapter with a fresh store, and the previous result's list
        // is emptied.
        NetworkAutorefreshListener(banner, adapter, first.copy(results = emptyList()), AdTypeLogger(Category("t")), empty,
            PlacementInfoRepository { config }, ListenerFactory()).onLoaded("x")
        assertNull(empty.latest("b"))
    }

    @Test
    fun logRequestRoundTripsAndRequiresEveryField() {
        // The leading 7 does not appear in the encoded JSON. The app and device objects are
        // written with the nested field names shown.
        val dto = LogRequestDto(7, AppInfoDto("key", "app.id", "1.0"), DeviceInfoDto("android", "15", "robo"), listOf("a", "b"))
        val json = Json.encodeToString(LogRequestDtoSerializer.INSTANCE, dto)
        assertEquals("""{"app":{"appKey":"key","bundleId":"app.id","sdkVersion":"1.0"},"device":{"os":"android","osVersion":"15","model":"robo"},"logs":["a","b"]}""", json)
        val back = Json.decodeFromString(LogRequestDto.Companion.serializer(), json) as LogRequestDto
        assertEquals(listOf("a", "b"), back.logs)
        // Decoding JSON that has only logs must fail, so app and device cannot be omitted.
        assertTrue(runCatching { Json.decodeFromString(LogRequestDtoSerializer.INSTANCE, """{"logs":[]}""") }.isFailure)
    }
}
