/*
 * Holds Amazon APS bid results per slot id until MAX mediation takes them. setAdResponse or
 * setAdError stores a tagged pair, and popResponseFor removes and returns it, so each stored
 * result is read at most once.
 */
package com.drabenex.xmediator.mediation.applovin.max.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.aps
import java.util.concurrent.ConcurrentHashMap

object MaxMediationAPS {
    /**
     * A concurrent map, so the setters and popResponseFor can run on different threads. A later
     * set for the same slot overwrites the earlier one, whether it was a response or an error.
     */
    private val pendingResponses = ConcurrentHashMap<String, Pair<String, Any>>()

    @JvmStatic
    fun setAdResponse(slotId: String, dtbAdResponse: Any) {
        XMediatorLogger.info(Category.aps) { "APS setAdResponse for slotId $slotId" }
        pendingResponses[slotId] = "amazon_ad_response" to dtbAdResponse
    }

    @JvmStatic
    fun setAdError(slotId: String, error: Any) {
        XMediatorLogger.info(Category.aps) { "APS setAdError for slotId $slotId" }
        pendingResponses[slotId] = "amazon_ad_error" to error
    }

    /**
     * @return null if there is no pending response
     */
    internal fun popResponseFor(slotId: String): Pair<String, Any>? {
        return pendingResponses.remove(slotId)
    }
}
