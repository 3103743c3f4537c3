/*
 * Describes one store purchase: its ids, product type and ids, time, token, optional order id and
 * signature, and JSON forms whose building may throw JSONException.
 */
package games.my.mrgs.internal.payautotracker

import org.json.JSONException
import org.json.JSONObject

interface Receipt {
    val id: String
    val productType: ProductType
    val productIds: List<String>
    @Throws(JSONException::class)
    fun toJson(): JSONObject
    val purchaseTime: Long
    val purchaseToken: String
    fun orderId(): String?
    fun signature(): String?
    @Throws(JSONException::class)
    fun originalJson(): JSONObject?
}
