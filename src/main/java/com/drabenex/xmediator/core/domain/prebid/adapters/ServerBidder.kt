/*
 * Server-side bidding hooks: a ServerBidderNetwork creates one ServerBidderAdapter per format.
 * Each adapter supplies its bidder server parameters as a string map, or a load error.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

interface ServerBidderAdapter {
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}

/** A network that takes part in server-side bidding. */
interface ServerBidderNetwork {
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
}
