/*
 * Keeps a map from auction id to banner adapter, filled as adapters register and cleared per
 * adapter on unregister, and subscribes to LevelPlay's impression stream on the first
 * registration, staying subscribed after. Registration, removal and impression lookups share the
 * object's lock.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

/**
 * Routes LevelPlay's app-wide impressions to the banner adapter whose ad has the impression's auction
 * id (banners with the per-ad impression callback get theirs directly).
 */
internal object LevelPlayBannerHandler : LevelPlayImpressionDataListener {
    private val adapters = HashMap<String, LevelPlayBannerAdapter>()
    /**
     * Guards against adding this object as an impression listener more than once.
     */
    private var listening = false

    @Synchronized
    fun registerForImpression(auctionId: String, adapter: LevelPlayBannerAdapter) {
        // With the per-ad callback toggle on, nothing is stored and no subscription starts.
        if (LevelPlayToggles.useAdFormatImpressionCallback) return
        // Drops the adapter's previous auction id, so it maps from at most one; e.g. registering
        // "a" then "b" leaves only "b".
        adapters.values.remove(adapter)
        // A second adapter with the same auction id replaces the first.
        adapters[auctionId] = adapter
        if (!listening) {
            listening = true
            LevelPlay.addImpressionDataListener(this)
        }
    }

    @Synchronized
    fun unregister(adapter: LevelPlayBannerAdapter) {
        adapters.values.remove(adapter)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // Lookup runs under the lock, but the adapter is called after it is released; an
        // impression with a null or unknown auction id is dropped.
        val adapter = synchronized(this) { impressionData.auctionId?.let { adapters[it] } } ?: return
        adapter.onAdImpression(impressionData)
    }
}
