package games.my.mrgs.billing.internal.mygames

import android.content.SharedPreferences
import games.my.mrgs.MRGSError
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.unwrapCancellationException
import games.my.mrgs.utils.optional.BiConsumer

/** Asks the server for the web billing region; the last answer is kept in the preferences. */
internal class MyGamesAvailabilityManager(
    private val checker: MyGamesPurchaseChecker,
    private val prefs: SharedPreferences,
) {
    /** The region of the store country (the Google Play country the SDK saved when null). */
    suspend fun getRegion(storeCountryCode: String?): Result<MRGSMyGamesBillingRequestRegionResult> = runCatching {
        val json = checker.requestRegion(storeCountryCode ?: DeviceUtils.getGPStoreCountryCode())
        MRGSMyGamesBillingRequestRegionResult(json.getString("region"), json.optBoolean("available", false)).also {
            prefs.edit().putString(KEY_REGION, it.region).putBoolean(KEY_AVAILABLE, it.isAvailable).apply()
        }
    }.recoverCatching { throw it.unwrapCancellationException() }

    suspend fun checkAvailability(callback: BiConsumer<Boolean, MRGSError?>) {
        getRegion(null).fold(
            onSuccess = { callback.accept(it.isAvailable, null) },
            onFailure = { callback.accept(prefs.getBoolean(KEY_AVAILABLE, false), MRGSError(0, it.message ?: "Unknown error")) }
        )
    }

    private companion object {
        const val KEY_REGION = "mygames.region"
        const val KEY_AVAILABLE = "mygames.region.available"
    }
}
