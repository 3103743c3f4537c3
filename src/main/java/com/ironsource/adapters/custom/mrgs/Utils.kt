/*
 * Builds the settings map passed to an advert's load call. createAdsSettings asks
 * fetchTrackingStatus for a status, and that lookup runs inside MRGSThreadUtil.invokeInBackground.
 * The map is built inside the status callback from the status plus consent values read from
 * SharedPreferences, then handed to the caller. Each consent value is added only when present, so
 * the map may hold just the tracking status.
 */
package com.ironsource.adapters.custom.mrgs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.annotation.RestrictTo
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper
import games.my.mrgs.internal.identifier.IdClient
import games.my.mrgs.utils.MRGSThreadUtil

internal fun createAdsSettings(
    context: Context,
    callback: (MutableMap<String, Any?>) -> Unit
) {
    fetchTrackingStatus(
        context,
        AdvertisingIdClientWrapper.getClient()
    ) { status: String ->
        val settings: MutableMap<String, Any?> = mutableMapOf(
            KEY_TRACKING_STATUS to status
        )

        getTcfGdprApplies(context)?.also {
            settings[KEY_TCF_GDPR_APPLIES] = it
        }
        getMrgsGdprApplies(context)?.also {
            settings[KEY_MRGS_GDPR_APPLIES] = it
        }
        // Empty strings, including the default for an unset key, are not sent.
        getConsentString(context)
            .takeIf { it.isNotEmpty() }
            ?.also {
                settings[KEY_CONSENT_STRING] = it
            }
        getPrivacyString(context)
            .takeIf { it.isNotEmpty() }
            ?.also {
                settings[KEY_PRIVACY_STRING] = it
            }
        callback.invoke(settings)
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
private fun fetchTrackingStatus(
    context: Context,
    client: IdClient,
    function: (String) -> Unit
) {
    MRGSThreadUtil.invokeInBackground {
        // This flag prevents a second call: if function itself throws after delivering a result,
        // the catch does not also send UNKNOWN.
        var invoked = false
        try {
            // When the client returns no info, the status is UNKNOWN.
            val info: IdClient.Info = client.getInfo(context) ?: run {
                invoked = true
                function.invoke(TrackingStatus.UNKNOWN.status)
                return@invokeInBackground
            }

            val advertisingIdNullOrEmpty = info.id.isNullOrEmpty()
            // For example, a non-empty id with limited ad tracking is RESTRICTED, and an empty id
            // is also RESTRICTED. Only a non-empty id outside INVALID_IDS with tracking not
            // limited is AUTHORIZED.
            val advertisingIdRestricted = !advertisingIdNullOrEmpty &&
                (info.id in IdClient.INVALID_IDS || info.isLimitAdTrackingEnabled)

            val status: TrackingStatus =
                if (advertisingIdNullOrEmpty || advertisingIdRestricted) TrackingStatus.RESTRICTED
                else TrackingStatus.AUTHORIZED
            invoked = true
            function.invoke(status.status)
        } catch (e: Exception) {
            // An exception from the lookup still reports UNKNOWN, so the callback runs and loading
            // still starts.
            if (!invoked) function.invoke(TrackingStatus.UNKNOWN.status)
        }
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
private fun getConsentString(context: Context): String {
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    return prefs.getString(KEY_IAB_TCF_TC_STRING, "").orEmpty()
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
private fun getMrgsGdprApplies(context: Context): Int? {
    // This value comes from a separate private preferences file, unlike the IAB keys, which are
    // read from the default preferences.
    val settings = context.getSharedPreferences(PREFS_NAME_MRGS_GDPR, Context.MODE_PRIVATE)
    return if (settings.contains(KEY_PREFS_MRGS_GDPR_APPLIES)) {
        settings.getInt(KEY_PREFS_MRGS_GDPR_APPLIES, 0)
    } else {
        null
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
private fun getPrivacyString(context: Context): String {
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    return prefs.getString(KEY_IAB_US_PRIVACY_STRING, "").orEmpty()
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
private fun getTcfGdprApplies(context: Context): Int? {
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // contains is checked first because getInt cannot tell a stored 0 from the default. A stored 0
    // is sent, while an absent key yields null and is skipped.
    return if (prefs.contains(KEY_IAB_TCF_GDPR_APPLIES)) {
        prefs.getInt(KEY_IAB_TCF_GDPR_APPLIES, 0)
    } else {
        null
    }
}

private const val KEY_TRACKING_STATUS = "attConsent"
private const val KEY_TCF_GDPR_APPLIES = "tcfGdprApplies"
private const val KEY_MRGS_GDPR_APPLIES = "mrgsGdprApplies"
private const val KEY_CONSENT_STRING = "tcfString"
private const val KEY_PRIVACY_STRING = "usPrivacyString"
private const val PREFS_NAME_MRGS_GDPR = "mrgsgdpr"
private const val KEY_PREFS_MRGS_GDPR_APPLIES = "MRGS_gdprApplies"
private const val KEY_IAB_TCF_GDPR_APPLIES = "IABTCF_gdprApplies"
private const val KEY_IAB_TCF_TC_STRING = "IABTCF_TCString"
private const val KEY_IAB_US_PRIVACY_STRING = "IABUSPrivacy_String"

/**
 * Unlike the private keys above, these are public; MRGSCustomRewardedVideo adds them in its
 * createAdsSettings callback.
 */
const val KEY_INSTANCE_ID = "isrcInstanceId"
const val KEY_WATERFALL_ID = "isrcWaterfallId"
const val KEY_AD_UNIT = "isrcAdUnit"
