/*
 * Declares the interstitial callbacks. Each callback carries the instance id, so one listener can
 * serve several instances, and the two failure callbacks also carry the IronSourceError.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError

interface InterstitialAdapterListener {
    fun onInterstitialAdReady(instanceId: String)
    fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onInterstitialAdOpened(instanceId: String)
    fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onInterstitialAdClicked(instanceId: String)
    fun onInterstitialAdClosed(instanceId: String)
}
