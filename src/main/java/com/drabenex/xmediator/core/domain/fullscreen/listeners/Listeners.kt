/*
 * Listener contracts through which network adapters report load, show, impression and expiry
 * events, with small info records as payloads. The no-argument and string overloads of onLoaded,
 * and the no-argument onNetworkImpression, wrap their input in default info objects and call the
 * info overload. An implementer therefore writes only that overload.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

data class AdapterLoadInfo @JvmOverloads constructor(
    val subNetwork: String? = null,
    val creativeId: String? = null,
    val extras: Map<String, Any?> = emptyMap(),
)

data class AdapterImpressionInfo(val extras: Map<String, Any?> = emptyMap())

data class AdapterExpirationInfo(val reason: String? = null)

interface LoadableListener {
    fun onLoaded() = onLoaded(AdapterLoadInfo())
    fun onLoaded(subNetwork: String) = onLoaded(AdapterLoadInfo(subNetwork))
    fun onLoaded(info: AdapterLoadInfo)
    fun onFailedToLoad(cause: AdapterLoadError)
}

interface AdapterShowListener {
    fun onShowed()
    fun onClicked()
    fun onDismissed()
    fun onFailedToShow(error: AdapterShowError)
    fun onNetworkImpression() = onNetworkImpression(AdapterImpressionInfo())
    fun onNetworkImpression(info: AdapterImpressionInfo)
}

fun interface AdapterExpirationListener {
    fun onExpired(info: AdapterExpirationInfo)
}
