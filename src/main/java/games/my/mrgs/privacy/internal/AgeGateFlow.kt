/*
 * Tracks the state of one age-gate run: the privacy config, the age-gate section state, a weak
 * handle to the hosting activity, the failure alert flow and any stored age-range response.
 * isAgeVerified and isAgeRestricted both read only that stored response, so they return false
 * until ageRangeResponse is set.
 */
package games.my.mrgs.privacy.internal

import android.app.Activity

import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.privacy.MRGSPrivacyConfig

import java.lang.ref.WeakReference

internal class AgeGateFlow {
    val config: MRGSPrivacyConfig
    val ageGateSection: ApplicabilityState?
    val activityRef: WeakReference<Activity?>
    val failureResolver: FailureAlertFlow
    var ageConfirmed: Boolean? = null
    var ageRangeResponse: MRGSAgeRangeResponse? = null

    constructor(
        config: MRGSPrivacyConfig,
        ageGateSection: ApplicabilityState?,
        activity: Activity?,
        failureResolver: FailureAlertFlow,
    ) {
        this.config = config
        this.ageGateSection = ageGateSection
        // Held weakly so the flow does not keep a finished activity in memory; read it through
        // currentActivity.
        this.activityRef = WeakReference(activity)
        this.failureResolver = failureResolver
    }

    // Returns the activity only while it is still alive.
    fun currentActivity(): Activity? {
        val activity = activityRef.get()
        if ((activity != null)
            && !activity.isFinishing
            && !activity.isDestroyed
        ) {
            return activity
        }
        return null
    }

    /** A supervised player's personal data is not collected. */
    fun isAgeRestricted(): Boolean = isAgeVerified()

    fun isAgeVerified(): Boolean {
        val userLegalStatus: MRGSAgeRangeLegalStatus? = ageRangeResponse?.userLegalStatus
        // Matches on the enum's position, not its name, so reordering MRGSAgeRangeLegalStatus
        // constants changes which statuses pass; a null response or null status gives false.
        return when (userLegalStatus?.ordinal) {
            1, 2, 3 -> true
            else -> false
        }
    }
}
