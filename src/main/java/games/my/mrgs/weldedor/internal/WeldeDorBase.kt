package games.my.mrgs.weldedor.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.listeners.AdListener
import com.weldedor.android.xmediator.core.api.XMediatorAds
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.integration.MRGSIntegrationCheck

/**
 * Starts the ad mediation from the MRGS module: on the current activity, or on the first one
 * that comes up, with the project id as app key. The mediation's load and impression events go
 * to MRGS analytics, mapped by MediationEventMapper.
 */
internal class WeldeDorBase {
    private val diagnostics = MRGSIntegrationCheck.getDiagnosticInfo(WeldeDorDiagnostics::class.java)

    init {
        val activity = MRGService.getInstance().currentActivity
        if (activity != null) {
            start(activity)
        } else {
            val app = MRGService.getAppContext() as Application
            app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    app.unregisterActivityLifecycleCallbacks(this)
                    start(activity)
                }

                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }

    private fun start(activity: Activity) {
        diagnostics.startCalled = true
        XMediatorAds.interstitial.listener = EventForwarder("interstitial")
        XMediatorAds.rewarded.listener = EventForwarder("rewarded")
        XMediatorAds.appOpen.listener = EventForwarder("app_open")
        val appKey = (MRGService.getInstance() as MRGServiceImpl).params?.appId.orEmpty()
        XMediatorAds.startWith(activity, appKey) { result ->
            diagnostics.initResult = if (result.isSuccess) "success" else result.error
            MRGSLog.d("WeldeDor: XMediator init ${if (result.isSuccess) "succeeded" else "failed: ${result.error}"}")
        }
    }

    /** Sends a format's loads and impressions to MRGS analytics. */
    private class EventForwarder(private val adType: String) : AdListener {
        override fun onLoaded(result: LoadResult) {
            result.instanceResults.filterIsInstance<InstanceResult.Success>().forEach { success ->
                send("mediation_ad_loaded", success.toSuccessEventMap(result.placementId, result.waterfallId, result.lifecycleId, mapOf("ad_type" to adType)))
            }
        }

        override fun onImpression(impression: ImpressionData) {
            send("mediation_impression", impression.toImpressionEventMap(adType))
        }

        private fun send(name: String, params: Map<String, Any>) {
            MRGSAnalytics.getInstance().sendEvent(name, params)
        }
    }
}
