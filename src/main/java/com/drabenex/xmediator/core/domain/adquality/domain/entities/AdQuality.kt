package com.drabenex.xmediator.core.domain.adquality.domain.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

enum class AdQualityMediation { LEVELPLAY }

/** The ad an ad-quality monitor watches: the network's ad object and where it belongs. */
data class AdQualityAdInfo(val value: Any, val adUnitId: String, val adType: AdType, val mediation: AdQualityMediation)

data class AdQualityAdBlockedInfo(val reason: String)

interface AdQualityAdMonitorListener {
    fun onAdBlocked(info: AdQualityAdInfo) {}
    fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo)
}

/**
 * Watches one ad. start hands back the listener the ad should report to (the network's callbacks
 * pass through it) and remembers whom to tell of a block; a blocked ad may no longer be shown.
 */
class AdQualityAdMonitor internal constructor(val info: AdQualityAdInfo) {
    @Volatile
    private var blocked: AdQualityAdBlockedInfo? = null
    private var monitorListener: AdQualityAdMonitorListener? = null

    fun start(listener: Any, monitorListener: AdQualityAdMonitorListener): Any {
        this.monitorListener = monitorListener
        return listener
    }

    fun canShow(): Boolean = blocked == null

    internal fun block(blockedInfo: AdQualityAdBlockedInfo) {
        blocked = blockedInfo
        monitorListener?.let {
            it.onAdBlocked(info)
            it.onAdBlocked(info, blockedInfo)
        }
    }
}
