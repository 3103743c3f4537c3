/*
 * Acts as the single interstitial listener handed to the IronSource SDK and forwards every
 * callback to whichever adapter Listener is registered under the callback's instance id, using the
 * registry inherited from IronSourceManager. When no listener is registered, or its referent has
 * been collected, getInstance yields null and the callback is dropped.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

object IronSourceInterstitialManager : IronSourceManager(), ISDemandOnlyInterstitialListener {

    /**
     * Each override has the same shape: look up by instance id, then forward with the same
     * arguments.
     */
    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        (getInstance(instanceId) as InterstitialAdapterListener?)?.onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        (getInstance(instanceId) as InterstitialAdapterListener?)?.onInterstitialAdClosed(instanceId)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        (getInstance(instanceId) as InterstitialAdapterListener?)?.onInterstitialAdShowFailed(instanceId, error)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        (getInstance(instanceId) as InterstitialAdapterListener?)?.onInterstitialAdClicked(instanceId)
    }

    override fun onInterstitialAdReady(instanceId: String) {
        (getInstance(instanceId) as InterstitialAdapterListener?)?.onInterstitialAdReady(instanceId)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        (getInstance(instanceId) as InterstitialAdapterListener?)?.onInterstitialAdOpened(instanceId)
    }
}
