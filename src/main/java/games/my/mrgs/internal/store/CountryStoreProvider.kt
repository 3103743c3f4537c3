/*
 * Picks the registered store for a platform and asks it for a country code, returning a Result
 * instead of throwing. initialize sets the default platform and registers a GoogleStore. For
 * Google Play the code is also passed to MRGS.setUserDefaults.
 */
package games.my.mrgs.internal.store

import android.content.Context
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.internal.store.google.GoogleStore
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.internal.utils.unwrapCancellationException

internal object CountryStoreProvider {
    /**
     * Used when no platform is passed, so initialize must run first or reading it throws.
     */
    private lateinit var targetPlatform: MRGSPlatform
    private val supportedStores : MutableList<Store> = mutableListOf()

    fun initialize(context: Context, targetPlatform: MRGSPlatform) {
        this.targetPlatform = targetPlatform
        // If constructing GoogleStore throws, the list stays empty and requests fail with
        // NoSupportedStoreException.
        runCatching { supportedStores.add(GoogleStore(context)) }
    }

    suspend fun requestCountryCode(platform: MRGSPlatform? = null): Result<StoreCountryCode> {
        val requiredPlatform = platform ?: targetPlatform
        val store = supportedStores.firstOrNull { it.id.targetPlatform == requiredPlatform }
            ?: return Result.failure(NoSupportedStoreException("No supported store for platform $requiredPlatform"))
        return runCatching {
            val id = store.id
            val countryCode = store.getCountryCode().requireNotEmpty()
            if (id == StoreId.GOOGLE_PLAY_STORE) MRGS.setUserDefaults("billing.google.country_code", countryCode)
            return@runCatching StoreCountryCode(id, countryCode)
        }.fold(
            onSuccess = { Result.success(it) },
            onFailure = { Result.failure(it.unwrapCancellationException()) }
        )
    }
}
