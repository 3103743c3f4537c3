/*
 * Wraps the shared full-screen simulation as an app-open adapter. Load, show, readiness and
 * destroy all go to one FullscreenSimulation. The expiration listener the SDK sets becomes the
 * delegate of the simulation's replay listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams

/** The simulated app-open ad. */
internal class AdSimulationAppOpenAdapter(params: AdSimulationLoadParams, application: Application, adType: AdType) :
    AppOpenAdapter(), Expirable {
    private val simulation = FullscreenSimulation(params, adType, this)
    /**
     * Backed by the simulation, so expirations reach whichever listener was set last.
     */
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
