package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Init keys of the simulated network: "init_time" (ms to wait) and "init_failed" (fail instead). */
internal class AdSimulationInitParams(val initFailed: Boolean, val initTime: Long) {
    companion object {
        fun createFrom(keys: Map<String, Any?>): Either<AdapterLoadError, AdSimulationInitParams> {
            val time = keys["init_time"]?.toString()?.let { it.toLongOrNull() ?: return error(AdapterLoadError.InvalidConfiguration) } ?: 0L
            val failed = keys["init_failed"]?.toString()?.let { it.toBooleanStrictOrNull() ?: return error(AdapterLoadError.InvalidConfiguration) } ?: false
            return success(AdSimulationInitParams(failed, time))
        }
    }
}

/**
 * Load keys of a simulated ad (string values): "load_time" (ms until the result), "fill" ("false"
 * answers no fill), "expiration" (ms a loaded ad stays valid; none = never expires), "creative_id".
 */
internal class AdSimulationLoadParams(val loadTime: Long, val fill: Boolean, val expirationMillis: Long?, val creativeId: String?) {
    companion object {
        fun createFrom(keys: Map<String, String>): Either<AdapterLoadError, AdSimulationLoadParams> {
            val values = keys.entries.associate { (k, v) -> k to (v as Any?)?.toString() }
            val loadTime = values["load_time"]?.let { it.toLongOrNull() ?: return error(AdapterLoadError.InvalidConfiguration) } ?: 500L
            val fill = values["fill"]?.let { it.toBooleanStrictOrNull() ?: return error(AdapterLoadError.InvalidConfiguration) } ?: true
            val expiration = values["expiration"]?.let { it.toLongOrNull() ?: return error(AdapterLoadError.InvalidConfiguration) }
            return success(AdSimulationLoadParams(loadTime, fill, expiration, values["creative_id"]))
        }
    }
}
