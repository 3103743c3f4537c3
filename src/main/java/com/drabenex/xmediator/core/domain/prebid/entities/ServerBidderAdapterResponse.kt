/*
 * Holds the string key-value parameters a ServerBidderAdapter returns.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class ServerBidderAdapterResponse(val bidderServerParameters: Map<String, String>)
