/*
 * Base class and optional capability interfaces for full-screen network adapters. The listeners
 * must be set before onLoad, because adapters such as MaxFullscreenAdapter read them when network
 * callbacks arrive, and a null listener drops the event. Expirable, ShowableFromAdSpace and
 * AdapterLoadInfoProvider are extra interfaces an adapter may also implement.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty

/** A full-screen ad of one network: loaded once, shown once. */
abstract class InterstitialAdapter {
    var loadListener: LoadableListener? = null
    var showListener: AdapterShowListener? = null

    abstract fun isReady(): Boolean
    abstract fun onLoad()
    abstract fun onShowed(activity: Activity)
    /**
     * Does nothing by default, for adapters with nothing to release.
     */
    open fun onDestroy() {}
}

/** An ad whose cached copy the network can expire. */
interface Expirable {
    var expirationListener: AdapterExpirationListener?
}

interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String)
}

interface AdapterLoadInfoProvider {
    fun getUpdatedLoadInfo(): MediationAdapterProperty
}
