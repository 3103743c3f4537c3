/*
 * Simulates interstitial and rewarded ads. FullscreenSimulation posts the load result on the main
 * thread after the configured delay and tracks whether an ad is ready. It schedules expiry on fill
 * and cancels it on show, then shows a dialog whose tap and close become click, reward and dismiss
 * callbacks. The adapter class forwards its lifecycle calls to the simulation and routes the SDK's
 * expiration listener through the simulation's replay listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.SimulatedAdExpiration

/**
 * A simulated full-screen ad: it loads after the params' load time (or answers no fill), can
 * expire, and shows as a plain dialog; tapping it is a click, closing it dismisses it (a rewarded
 * ad grants its reward on close).
 */
internal class FullscreenSimulation(
    private val params: AdSimulationLoadParams,
    private val adType: AdType,
    private val adapter: InterstitialAdapter,
) {
    val expirationReplay = ReplayOnceExpirationListener()
    var loaded = false
        private set
    /**
     * Main looper, so load results and expiry arrive on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * On expiry the ad stops being ready before any listener hears of it.
     */
    private val expiration = SimulatedAdExpiration(params.expirationMillis) {
        loaded = false
        expirationReplay.onExpired(AdapterExpirationInfo("Simulated ad expired"))
    }

    fun load() {
        // The delay is load_time, 500 ms by default, so onLoaded or NoFill comes half a second
        // after load().
        handler.postDelayed({
            if (params.fill) {
                loaded = true
                // Expiry is scheduled only after a fill.
                expiration.schedule()
                adapter.loadListener?.onLoaded(AdapterLoadInfo("loomit", params.creativeId))
            } else {
                adapter.loadListener?.onFailedToLoad(AdapterLoadError.NoFill)
            }
        }, params.loadTime)
    }

    fun show(activity: Activity) {
        // When nothing is loaded, or the ad has expired, this reports a show failure instead of
        // showing.
        if (!loaded) return adapter.showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "Simulated ad not loaded")) ?: Unit
        // One show per load: clearing the flag and cancelling expiry block a second show and any
        // expiry while the ad is on screen.
        loaded = false
        expiration.cancel()
        Dialog(activity).apply {
            setContentView(TextView(activity).apply {
                text = "Simulated ${adType.name.lowercase()} ad"
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.rgb(0x2E, 0x5C, 0x8A))
                setPadding(48, 96, 48, 96)
                setOnClickListener { adapter.showListener?.onClicked() }
            })
            setOnDismissListener {
                // Only a REWARDED ad grants the reward, and it does so before onDismissed, so
                // listeners see the reward first.
                if (adType == AdType.REWARDED) (adapter as? RewardedAdapter)?.rewardListener?.onEarnReward()
                adapter.showListener?.onDismissed()
            }
            show()
        }
        // Fires once show() has been called on the dialog.
        adapter.showListener?.onShowed()
    }

    fun destroy() {
        // Drops a pending load result so no load callback arrives after destroy.
        handler.removeCallbacksAndMessages(null)
        expiration.destroy()
    }
}

/** The simulated interstitial and rewarded ad. */
internal class AdSimulationFullscreenAdapter(params: AdSimulationLoadParams, application: Application, adType: AdType) :
    RewardedAdapter(), Expirable {
    /**
     * Passes itself so the simulation reaches this adapter's load, show and reward listeners.
     */
    private val simulation = FullscreenSimulation(params, adType, this)
    override var expirationListener: AdapterExpirationListener?
        get() = simulation.expirationReplay.delegate
        set(value) {
            simulation.expirationReplay.delegate = value
        }

    /**
     * True only between a filled load and the next show or expiry.
     */
    override fun isReady() = simulation.loaded
    override fun onLoad() = simulation.load()
    override fun onShowed(activity: Activity) = simulation.show(activity)
    override fun onDestroy() = simulation.destroy()
}
