/*
 * Pools LevelPlay rewarded ads by ad unit id and price floor, and forwards each ad's callbacks to
 * whichever owner holds it at that moment. acquireRewarded builds the ad on first use, wiring its
 * listener through an ad-quality monitor, and hands it to one owner; releaseRewarded clears
 * ownership but keeps the ad in the map, so its load and lastAdInfo carry over to the next
 * acquire. Pool changes run under the object's lock, while the forwarding listener reads owner and
 * writes lastAdInfo from SDK callbacks without it, which is why both fields are volatile.
 */
package com.drabenex.xmediator.mediation.levelplay.pool

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

/**
 * Data class equality makes entries with the same ad unit id and floor share one ad; a 2.0 floor
 * and a null floor are different keys.
 */
data class LevelPlayAdKey(val adUnitId: String, val priceFloor: Double?)

/** Whoever holds a pooled rewarded ad gets its callbacks. */
interface LevelPlayRewardedAdOwner {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onImpressionSuccess(impressionData: LevelPlayImpressionData)
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
    fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo)
}

/** One LevelPlay rewarded ad per key, with its monitor and the info of the load it holds (null once shown). */
class PooledRewardedAd internal constructor(val rewarded: LevelPlayRewardedAd, val monitor: AdQualityAdMonitor) {
    @Volatile
    var lastAdInfo: LevelPlayAdInfo? = null
        /**
         * The pool's forwarding listener sets it on load and info change and clears it on display
         * and block.
         */
        internal set

    @Volatile
    internal var owner: LevelPlayRewardedAdOwner? = null
}

/**
 * Keeps LevelPlay rewarded ads between adapters: an adapter released before its ad was shown leaves
 * the loaded ad for the next adapter of the same key. An ad serves one adapter at a time.
 */
object LevelPlayAdPool {
    private val rewardedAds = HashMap<LevelPlayAdKey, PooledRewardedAd>()

    @Synchronized
    fun acquireRewarded(key: LevelPlayAdKey, owner: LevelPlayRewardedAdOwner): Either<AdapterLoadError, PooledRewardedAd> {
        // The first acquire for a key builds and wires the ad; later ones reuse it whether or not
        // it is loaded.
        val pooled = rewardedAds.getOrPut(key) { create(key) }
        val current = pooled.owner
        // Held by a different owner: fails with AD_IN_USE and leaves ownership as it is. The same
        // owner acquiring again succeeds.
        if (current != null && current !== owner) return error(AdapterLoadError.RequestFailed(null, "AD_IN_USE"))
        pooled.owner = owner
        return success(pooled)
    }

    @Synchronized
    fun releaseRewarded(key: LevelPlayAdKey, owner: LevelPlayRewardedAdOwner) {
        // A release by a non-owner or for an unknown key does nothing; the entry itself is never
        // removed.
        rewardedAds[key]?.takeIf { it.owner === owner }?.owner = null
    }

    private fun create(key: LevelPlayAdKey): PooledRewardedAd {
        // A bid floor is set only when the key has one.
        val config = LevelPlayRewardedAd.Config.Builder().apply { key.priceFloor?.let { setBidFloor(it) } }.build()
        val ad = LevelPlayRewardedAd(key.adUnitId, config)
        val monitor = AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(ad, key.adUnitId, AdType.REWARDED, AdQualityMediation.LEVELPLAY),
        )
        val pooled = PooledRewardedAd(ad, monitor)
        // Reads pooled.owner at each callback, so events reach the current owner and are dropped
        // while the ad is free.
        val forward = object : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener, AdQualityAdMonitorListener {
            override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                // Recorded even with no owner, so a later owner can read that the ad is already
                // loaded.
                pooled.lastAdInfo = adInfo
                pooled.owner?.onAdLoaded(adInfo)
            }
            override fun onAdLoadFailed(error: LevelPlayAdError) { pooled.owner?.onAdLoadFailed(error) }
            override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                // A displayed ad is spent, so its info is cleared before the owner hears of it.
                pooled.lastAdInfo = null
                pooled.owner?.onAdDisplayed(adInfo)
            }
            override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) { pooled.owner?.onAdDisplayFailed(error, adInfo) }
            override fun onAdClicked(adInfo: LevelPlayAdInfo) { pooled.owner?.onAdClicked(adInfo) }
            override fun onAdClosed(adInfo: LevelPlayAdInfo) { pooled.owner?.onAdClosed(adInfo) }
            override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
                // Updated info replaces the stored info so the next owner sees the latest.
                pooled.lastAdInfo = adInfo
                pooled.owner?.onAdInfoChanged(adInfo)
            }
            override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) { pooled.owner?.onAdRewarded(reward, adInfo) }
            override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) { pooled.owner?.onImpressionSuccess(impressionData) }
            override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
                // A blocked ad is cleared the same way as a shown one.
                pooled.lastAdInfo = null
                pooled.owner?.onAdBlocked(ad, blockedInfo)
            }
        }
        // forward serves as both the ad listener and the monitor's listener, and the ad gets
        // whatever listener monitor.start returns.
        ad.setListener(monitor.start(forward, forward) as LevelPlayRewardedAdListener)
        // Impression data goes straight to forward, not through the monitor.
        ad.setImpressionDataListener(forward)
        return pooled
    }
}
