/*
 * Adapts a LevelPlay rewarded ad to the mediator's RewardedAdapter contract, in one of two modes
 * fixed at construction by LevelPlayToggles.adReuseEnabled. In direct mode, init builds a
 * dedicated LevelPlayRewardedAd and AdQuality monitor, and onLoad then wires the listeners and
 * calls loadAd. In reuse mode, onLoad borrows a PooledRewardedAd from LevelPlayAdPool, and the
 * pool forwards that ad's callbacks here through the LevelPlayRewardedAdOwner overrides. Both
 * paths funnel into the same handle* methods, which turn LevelPlay and AdQuality events into calls
 * on loadListener, showListener, rewardListener and the expiration listener. onDestroy undoes
 * whichever wiring the active mode made.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

import android.app.Activity

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.drabenex.xmediator.mediation.levelplay.debugCategory
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterExpirationInfo
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdKey
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdPool
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayRewardedAdOwner
import com.drabenex.xmediator.mediation.levelplay.pool.PooledRewardedAd
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

internal class LevelPlayRewardedAdapter(
    private val loadParams: LevelPlayLoadParams,
) : RewardedAdapter(), ShowableFromAdSpace, AdapterLoadInfoProvider, Expirable, LevelPlayRewardedAdOwner {

    /**
     * Read once per instance, so a toggle change affects only adapters created afterwards; every
     * mode branch below relies on this value staying fixed.
     */
    private val isReuseEnabled = LevelPlayToggles.adReuseEnabled

    // Direct-mode state
    private val directRewarded: LevelPlayRewardedAd?
    private val directMonitor: AdQualityAdMonitor?

    // Reuse-mode state
    private var pooledAd: PooledRewardedAd? = null
    /**
     * Two adapters with the same ad unit id and price floor build equal keys, and so compete for
     * the same pool entry.
     */
    private val poolKey: LevelPlayAdKey = LevelPlayAdKey(loadParams.adUnitId, loadParams.priceFloor)

    /**
     * Every expiration report goes through this object; expirationListener only swaps its
     * delegate. That lets the delegate be set before or after an ad gets blocked.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()
    private val listener = Listener()
    /**
     * Holds the object returned by the monitor, which is the listener actually attached to the
     * direct-mode ad, and is cleared in onDestroy.
     */
    private var wrappedListener: LevelPlayRewardedAdListener? = null
    /**
     * Non-null only when the per-ad impression callback was installed; onDestroy uses this to
     * choose which registration to remove.
     */
    private var impressionDataListener: LevelPlayImpressionDataListener? = null
    /**
     * Set by onAdInfoChanged and consumed by getUpdatedLoadInfo.
     */
    private var updatedLoadInfo: MediationAdapterProperty = MediationAdapterProperty.Unchanged
    /**
     * Auction of the currently loaded ad; the global impression listener drops impressions from
     * any other auction.
     */
    private var auctionId: String? = null

    /**
     * The getter and setter forward to replayOnceExpirationListener, so this property holds no
     * state of its own.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) { replayOnceExpirationListener.delegate = value }

    /**
     * Both vals must be assigned in each branch. In direct mode the APS network data is set before
     * the ad is constructed, and the monitor is created against that same ad instance.
     */
    init {
        if (!isReuseEnabled) {
            LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
            val ad = LevelPlayRewardedAd(loadParams.adUnitId, buildConfig())
            directRewarded = ad
            directMonitor = AdQualityServiceProvider.service.monitor(ad.toAdQualityAdInfo())
        } else {
            directRewarded = null
            directMonitor = null
        }
    }

    /**
     * With a null ad the safe call yields null, and comparing to true turns that into false
     * instead of throwing.
     */
    override fun isReady(): Boolean = if (isReuseEnabled) {
        pooledAd?.rewarded?.isAdReady() == true
    } else {
        directRewarded?.isAdReady() == true
    }

    override fun onLoad() {
        XMediatorLogger.info(debugCategory) {
            "#Rewarded ${hashCode()} called onLoad with params: $loadParams (reuse=$isReuseEnabled)"
        }
        if (isReuseEnabled) loadWithReuse() else loadDirect()
    }

    /**
     * The early returns only fire in reuse mode, where both direct fields are null.
     */
    private fun loadDirect() {
        val rewarded = directRewarded ?: return
        val monitor = directMonitor ?: return
        // Listener is passed both as the ad listener to wrap and as the monitor's own listener.
        // The returned object must be attached before loadAd so no load callback is missed.
        val wrapped = monitor.start(listener, listener) as LevelPlayRewardedAdListener
        wrappedListener = wrapped
        rewarded.setListener(wrapped)
        // Installed before loadAd, so impressions from this load already have a listener to reach.
        setImpressionDataListener(rewarded)
        rewarded.loadAd()
    }

    /**
     * APS network data is refreshed on every reuse load, because no per-adapter ad is built in
     * init.
     */
    private fun loadWithReuse() {
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        // The pool gets this adapter as owner and delivers the ad's callbacks to it; on Error the
        // load fails at once, and pooledAd stays untouched.
        when (val result = LevelPlayAdPool.acquireRewarded(poolKey, this)) {
            is Either.Error -> {
                XMediatorLogger.warning(Category.levelPlay) { "#Rewarded acquire failed: ${result.error}" }
                loadListener?.onFailedToLoad(result.error)
            }
            is Either.Success -> {
                val acquired = result.value
                pooledAd = acquired
                // A pooled ad that is already ready and has a cached lastAdInfo is reported loaded
                // synchronously without a new request. If either is missing, a fresh loadAd is
                // issued and the result arrives through onAdLoaded.
                val adReady = acquired.rewarded.isAdReady()
                val lastAdInfo = acquired.lastAdInfo
                if (adReady && lastAdInfo != null) {
                    XMediatorLogger.info(Category.levelPlay) { "#Rewarded served from warm pool: $lastAdInfo" }
                    handleLoaded(lastAdInfo)
                } else {
                    acquired.rewarded.loadAd()
                }
            }
        }
    }

    override fun onShowed(activity: Activity) {
        internalShow(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        internalShow(activity, adSpace)
    }

    /**
     * A null priceFloor leaves the builder at its defaults, so no bid floor is sent.
     */
    private fun buildConfig(): LevelPlayRewardedAd.Config {
        val builder = LevelPlayRewardedAd.Config.Builder()
        loadParams.priceFloor?.let { builder.setBidFloor(it) }
        return builder.build()
    }

    private fun setImpressionDataListener(ad: LevelPlayRewardedAd) {
        // The per-ad listener needs no filtering; the global one is filtered in Listener.
        // onDestroy checks impressionDataListener to decide which one to remove.
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            val dataListener = ImpressionDataListener()
            impressionDataListener = dataListener
            ad.setImpressionDataListener(dataListener)
        } else {
            LevelPlay.addImpressionDataListener(listener)
        }
    }

    /**
     * The ad and monitor come from the pool or the direct fields, depending on the mode. An absent
     * ad fails the show with "ad_not_available" before AdQuality is consulted.
     */
    private fun internalShow(activity: Activity, adSpace: String? = null) {
        val monitor = if (isReuseEnabled) pooledAd?.monitor else directMonitor
        val rewarded = if (isReuseEnabled) pooledAd?.rewarded else directRewarded
        if (monitor == null || rewarded == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(cause = "ad_not_available"))
            return
        }
        // AdQuality can veto a show even when the ad is loaded; the ad's showAd is then never
        // called.
        if (!monitor.canShow()) {
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
            return
        }
        rewarded.showAd(activity, adSpace)
    }

    /**
     * In reuse mode the ad goes back to the pool and the adapter drops its reference; listener
     * cleanup is left to the pool, since this adapter never attached any.
     */
    override fun onDestroy() {
        if (isReuseEnabled) {
            LevelPlayAdPool.releaseRewarded(poolKey, this)
            pooledAd = null
            return
        }
        val rewarded = directRewarded
        // Removes exactly the impression registration made in setImpressionDataListener: the
        // per-ad listener if one was created, otherwise the global LevelPlay listener.
        if (impressionDataListener != null) {
            impressionDataListener = null
            rewarded?.setImpressionDataListener(null)
        } else {
            LevelPlay.removeImpressionDataListener(listener)
        }
        rewarded?.setListener(null)
        wrappedListener = null
    }

    /**
     * Read-and-reset: after one onAdInfoChanged the first call returns Updated, and the next call
     * returns Unchanged until another change arrives.
     */
    override fun getUpdatedLoadInfo(): MediationAdapterProperty {
        val loadInfo = updatedLoadInfo
        updatedLoadInfo = MediationAdapterProperty.Unchanged
        return loadInfo
    }

    /**
     * Shared by direct callbacks, pool callbacks and the warm-pool shortcut. An invalid ad is
     * reported as a failed load with a fixed code, and auctionId is left unchanged.
     */
    private fun handleLoaded(adInfo: LevelPlayAdInfo) {
        if (adInfo.isInvalid()) {
            XMediatorLogger.error(Category.levelPlay) {
                "#Rewarded onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo"
            }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(100301, "invalid_ad"))
            return
        }
        // Stored before onLoaded, so impressions filtered by the global listener already match
        // this auction.
        auctionId = adInfo.auctionId
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoaded: $adInfo" }
        loadListener?.onLoaded(
            AdapterLoadInfo(
                subNetwork = adInfo.adNetwork,
                extras = adInfo.getEcpm().toExtrasMap()
            )
        )
    }

    private fun handleLoadFailed(error: LevelPlayAdError) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoadFailed: $error" }
        loadListener?.onFailedToLoad(
            AdapterLoadError.RequestFailed(
                code = error.errorCode,
                message = error.errorMessage
            )
        )
    }

    private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdDisplayed: $adInfo" }
        showListener?.onShowed()
    }

    private fun handleClicked(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClicked: $adInfo" }
        showListener?.onClicked()
    }

    private fun handleClosed(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClosed: $adInfo" }
        showListener?.onDismissed()
    }

    private fun handleDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        XMediatorLogger.warning(Category.levelPlay) { "#Rewarded onAdDisplayFailed: $error - $adInfo" }
        showListener?.onFailedToShow(
            AdapterShowError.ShowFailed(
                code = error.errorCode,
                cause = error.errorMessage
            )
        )
    }

    /**
     * Only records the new info and the auction id; loadListener is not called, and the change
     * surfaces the next time getUpdatedLoadInfo is polled.
     */
    private fun handleInfoChanged(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdInfoChanged: $adInfo" }
        auctionId = adInfo.auctionId
        updatedLoadInfo = MediationAdapterProperty.Updated(
            AdapterLoadInfo(
                subNetwork = adInfo.adNetwork,
                extras = adInfo.getEcpm().toExtrasMap()
            )
        )
    }

    /**
     * Reached from the per-ad listener unfiltered, from the pool, or from Listener after its
     * format and auction check.
     */
    private fun handleImpressionSuccess(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    private fun handleRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdRewarded: $reward - $adInfo" }
        rewardListener?.onEarnReward()
    }

    /**
     * An AdQuality block is reported as an expiration through the replay wrapper rather than as a
     * show failure.
     */
    private fun handleAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
        replayOnceExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
    }

    // Callbacks forwarded by the ad pool to the current owner
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) = handleLoaded(adInfo)
    /**
     * Each override delegates to the same handler Listener uses, so events are handled identically
     * in both modes.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) = handleLoadFailed(error)
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) = handleDisplayed(adInfo)
    override fun onAdClicked(adInfo: LevelPlayAdInfo) = handleClicked(adInfo)
    override fun onAdClosed(adInfo: LevelPlayAdInfo) = handleClosed(adInfo)
    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) = handleDisplayFailed(error, adInfo)
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = handleInfoChanged(adInfo)
    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) = handleImpressionSuccess(impressionData)

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) =
        handleRewarded(reward, adInfo)

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) =
        handleAdBlocked(ad, blockedInfo)

    /**
     * Links the monitor to this exact ad object and labels it as a LevelPlay rewarded ad for the
     * configured ad unit.
     */
    private fun LevelPlayRewardedAd.toAdQualityAdInfo() = AdQualityAdInfo(
        value = this,
        adUnitId = loadParams.adUnitId,
        adType = AdType.REWARDED,
        mediation = AdQualityMediation.LEVELPLAY,
    )

    /**
     * Used when the per-ad impression callback is enabled; it sees only this ad's impressions, so
     * it passes them on without checks.
     */
    private inner class ImpressionDataListener : LevelPlayImpressionDataListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            handleImpressionSuccess(impressionData)
        }
    }

    /**
     * A single object serves as the direct-mode ad listener, the global impression listener and
     * the AdQuality monitor listener, and it routes every event to the outer handlers.
     */
    private inner class Listener :
        LevelPlayRewardedAdListener,
        LevelPlayImpressionDataListener,
        AdQualityAdMonitorListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) = handleLoaded(adInfo)
        override fun onAdLoadFailed(error: LevelPlayAdError) = handleLoadFailed(error)
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) = handleDisplayed(adInfo)
        override fun onAdClicked(adInfo: LevelPlayAdInfo) = handleClicked(adInfo)
        override fun onAdClosed(adInfo: LevelPlayAdInfo) = handleClosed(adInfo)
        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) = handleDisplayFailed(error, adInfo)
        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = handleInfoChanged(adInfo)

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // The global listener receives impressions from every LevelPlay ad. For example, an
            // interstitial impression, or a rewarded one whose auctionId differs from the stored
            // one, is ignored; while auctionId is still null, only impressions that also have a
            // null auctionId pass.
            if (impressionData.adFormat != "rewarded_video" ||
                impressionData.auctionId != auctionId) return

            handleImpressionSuccess(impressionData)
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) =
            handleRewarded(reward, adInfo)

        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) =
            handleAdBlocked(ad, blockedInfo)
    }
}
