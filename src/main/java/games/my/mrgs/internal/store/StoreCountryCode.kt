/*
 * Pairs a country code with the store that reported it.
 */
package games.my.mrgs.internal.store

internal data class StoreCountryCode(
    var storeId: StoreId,
    var countryCode: String
)
