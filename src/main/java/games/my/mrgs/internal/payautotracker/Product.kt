/*
 * Describes a store product that knows its type and can serialize itself to JSON.
 */
package games.my.mrgs.internal.payautotracker

import org.json.JSONException
import org.json.JSONObject

interface Product {
    @Throws(JSONException::class)
    fun toJson(): JSONObject
    val productType: ProductType
}
