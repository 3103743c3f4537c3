/*
 * Tracking states whose strings fetchTrackingStatus reports and createAdsSettings sends as
 * attConsent.
 */
package com.ironsource.adapters.custom.mrgs

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal enum class TrackingStatus(
    val status: String
) {
    UNKNOWN("unknown"),
    AUTHORIZED("authorized"),
    RESTRICTED("restricted")
}
