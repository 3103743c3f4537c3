/*
 * Builds the IronSource load parameters from a raw mediation parameter map, rejecting
 * configurations without a usable instance id.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class IronSourceLoadParams(val instanceId: String, val payload: String?) {

    companion object {

        /**
         * A null, empty or whitespace-only "instance_id" (for example "  ") yields
         * InvalidConfiguration; "payload" is optional and passed through unchecked.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, IronSourceLoadParams> {
            val instanceId = params["instance_id"] as String?
            val payload = params["payload"] as String?
            return if (instanceId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(IronSourceLoadParams(instanceId, payload))
            }
        }
    }
}
