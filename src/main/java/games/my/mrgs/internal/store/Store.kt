/*
 * Store contract: identity, availability check, and current and last known country code.
 */
package games.my.mrgs.internal.store

internal interface Store {
    val id: StoreId
    val lastKnownCountryCode: String?
    suspend fun isAvailable(): Boolean
    suspend fun getCountryCode(): String?
}
