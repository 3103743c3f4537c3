/*
 * Parses a waterfall entry's LevelPlay keys into typed values, and holds the two global toggles
 * that network init writes and the adapters read.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** A waterfall entry's LevelPlay keys: ad_unit_id (required), aps_slot_id, enable_autorefresh, price_floor, ad_space. */
data class LevelPlayLoadParams(
    val adUnitId: String,
    val apsSlotId: String?,
    val enableAutorefresh: Boolean,
    val priceFloor: Double?,
    val adSpace: String?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, LevelPlayLoadParams> {
            val adUnitId = params["ad_unit_id"]?.toString()
            // Null, empty or blank ids fail with InvalidConfiguration; the other keys never fail.
            if (adUnitId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            return success(
                LevelPlayLoadParams(
                    adUnitId = adUnitId,
                    apsSlotId = params["aps_slot_id"]?.toString()?.takeIf { it.isNotBlank() },
                    enableAutorefresh = params["enable_autorefresh"]?.toString().toBoolean(),
                    priceFloor = params["price_floor"]?.toString()?.toDoubleOrNull(),
                    adSpace = params["ad_space"]?.toString(),
                )
            )
        }
    }
}

/** Switches the LevelPlay network's init keys set (use_ad_format_impression_callback, ad_reuse_enabled). */
object LevelPlayToggles {
    /**
     * Volatile because network init writes these on one thread while adapters read them on others.
     */
    @Volatile
    var useAdFormatImpressionCallback = false

    @Volatile
    var adReuseEnabled = false
}
