/*
 * Plugs the MAX SDK into the mediation for full-screen formats. The network object initialises the
 * SDK, and for interstitial and rewarded requests it reads the ad unit and optional APS slot from
 * the config keys to build a MaxFullscreenAdapter. Banner requests are refused with
 * InvalidConfiguration. The adapter creates its MAX ad object only in onLoad, according to its
 * rewarded flag. It wires one MAX listener that forwards each callback to whichever load, show or
 * reward listener is set.
 */
package com.drabenex.xmediator.mediation.applovin.max

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.max
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import java.lang.ref.WeakReference

/**
 * AppLovin MAX as a network of the mediation (interstitial and rewarded; keys ad_unit_id and
 * aps_slot_id). Before each load the APS response held for the slot is popped and handed to MAX.
 */
class XMediatorMaxMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        networkKeys: Map<String, Any?>,
        applicationContext: Context,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Unit> {
        // Returns success as soon as initializeSdk returns. Whether the SDK is ready is reported
        // separately by isInitialized.
        AppLovinSdk.getInstance(applicationContext).initializeSdk()
        return success(Unit)
    }

    override suspend fun isInitialized(networkKeys: Map<String, Any?>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        success(AppLovinSdk.getInstance(applicationContext).isInitialized)

    /**
     * Both full-screen formats share create. A RewardedAdapter is also an InterstitialAdapter, so
     * its Either fits this return type.
     */
    override suspend fun createInterstitialAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, InterstitialAdapter> = create(networkKeys, referenceActivity, rewarded = false)

    override suspend fun createRewardedAdapter(
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, RewardedAdapter> = create(networkKeys, referenceActivity, rewarded = true)

    /**
     * Banners are not offered, so every banner waterfall entry for this network fails with
     * InvalidConfiguration.
     */
    override suspend fun createBannerAdapter(
        adSize: BannerSize,
        networkKeys: Map<String, Any?>,
        applicationContext: Application,
        referenceActivity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, BannerAdapter> = error(AdapterLoadError.InvalidConfiguration)

    private fun create(keys: Map<String, Any?>, activityRef: WeakReference<Activity?>, rewarded: Boolean): Either<AdapterLoadError, RewardedAdapter> {
        val adUnitId = keys["ad_unit_id"]?.toString()
        // A missing, null or blank ad_unit_id, such as " ", fails adapter creation. Any other
        // value type is used through its toString.
        if (adUnitId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
        // aps_slot_id is optional. When it is null, no APS parameter is attached at load.
        return success(MaxFullscreenAdapter(adUnitId, keys["aps_slot_id"]?.toString(), rewarded, activityRef))
    }
}

/** A MAX interstitial or rewarded ad (a rewarded adapter whose reward listener stays silent for interstitials). */
internal class MaxFullscreenAdapter(
    private val adUnitId: String,
    private val apsSlotId: String?,
    private val rewarded: Boolean,
    private val activityRef: WeakReference<Activity?>,
) : RewardedAdapter() {
    /**
     * onLoad sets only one of these two fields, the one matching the rewarded flag.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    private var rewardedAd: MaxRewardedAd? = null

    /**
     * MaxRewardedAdListener is also a MaxAdListener, so the same object can be set on either ad
     * type. onUserRewarded only arrives for rewarded ads.
     */
    private val listener = object : MaxRewardedAdListener {
        // The network name MAX reports becomes the sub-network in the load info.
        override fun onAdLoaded(ad: MaxAd) { loadListener?.onLoaded(AdapterLoadInfo(subNetwork = ad.networkName)) }
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, error.message))
        }
        override fun onAdDisplayed(ad: MaxAd) { showListener?.onShowed() }
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }
        override fun onAdClicked(ad: MaxAd) { showListener?.onClicked() }
        override fun onAdHidden(ad: MaxAd) { showListener?.onDismissed() }
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) { rewardListener?.onEarnReward() }
    }

    /**
     * Checks the interstitial first, then the rewarded ad. Before onLoad both are null, so the
     * result is false.
     */
    override fun isReady(): Boolean = interstitialAd?.isReady ?: rewardedAd?.isReady ?: false

    override fun onLoad() {
        // Without a live activity the load fails at once with a RequestFailed that has no code and
        // the message MISSING_ACTIVITY, and no MAX object is created.
        val activity = activityRef.get()
            ?: return loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")) ?: Unit
        // For a configured slot, MaxMediationAPS supplies a key/value pair, or null, which is set
        // below as a local extra parameter.
        val aps = apsSlotId?.let { MaxMediationAPS.popResponseFor(it) }
        XMediatorLogger.debug(Category.max) { "Loading $adUnitId, APS: ${aps?.first}" }
        if (rewarded) {
            // The listener and the APS extra are set before loadAd, so the request carries the
            // extra and its callbacks reach the listener.
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity).apply {
                setListener(listener)
                aps?.let { (key, value) -> setLocalExtraParameter(key, value) }
                loadAd()
            }
        } else {
            interstitialAd = MaxInterstitialAd(adUnitId, activity).apply {
                setListener(listener)
                aps?.let { (key, value) -> setLocalExtraParameter(key, value) }
                loadAd()
            }
        }
    }

    /**
     * Shows whichever ad object exists. The activity argument is not passed on; the MAX ad uses
     * the activity it was created with.
     */
    override fun onShowed(activity: Activity) {
        interstitialAd?.showAd() ?: rewardedAd?.showAd()
    }

    /**
     * The interstitial is destroyed. The rewarded ad only has its listener cleared, so no further
     * callbacks reach this adapter.
     */
    override fun onDestroy() {
        interstitialAd?.destroy()
        rewardedAd?.setListener(null)
    }
}
