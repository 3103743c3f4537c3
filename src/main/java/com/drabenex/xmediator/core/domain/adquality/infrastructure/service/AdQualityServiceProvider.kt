package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import java.util.WeakHashMap

/** Keeps the monitors of the live ads; a creative reported as harmful blocks the ads of its ad unit. */
class AdQualityService {
    private val monitors = WeakHashMap<AdQualityAdMonitor, Unit>()

    @Synchronized
    fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor = AdQualityAdMonitor(info).also { monitors[it] = Unit }

    fun block(adUnitId: String, reason: String) {
        val hit = synchronized(this) { monitors.keys.filter { it.info.adUnitId == adUnitId } }
        hit.forEach { it.block(AdQualityAdBlockedInfo(reason)) }
    }
}

object AdQualityServiceProvider {
    val service = AdQualityService()
}
