/*
 * Wraps a Play Billing Purchase together with its ProductType as a Receipt, passing most
 * properties straight through to the purchase. toJson and the JSONObject constructor form a round
 * trip over the keys original_json, signature and product_type.
 */
package games.my.mrgs.internal.payautotracker.google

import com.android.billingclient.api.Purchase
import games.my.mrgs.MRGS
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.payautotracker.Receipt
import org.json.JSONObject

class GoogleReceipt(
    private val purchase: Purchase,
    private val type: ProductType,
) : Receipt {
    /**
     * Computed once at construction by hashing the purchase token through MRGS.sha256Hex, so
     * receipts with equal tokens get equal ids.
     */
    override val id: String = MRGS.sha256Hex(purchase.purchaseToken)

    /** Creates [GoogleReceipt] from json object */
    @Suppress("unused")
    constructor(json: JSONObject) : this(
        purchase = Purchase(
            json.getString("original_json"),
            json.getString("signature"),
        ),
        type = ProductType.entries.find { it.key == json.getString("product_type") }
            ?: error("Unknown type: ${json.getString("product_type")}"),
    )

    override fun originalJson(): JSONObject = JSONObject(purchase.originalJson)

    override fun orderId(): String? = purchase.orderId

    override fun signature(): String = purchase.signature

    override val productType: ProductType get() = type

    override val productIds: List<String> get() = purchase.products

    override val purchaseToken: String get() = purchase.purchaseToken

    override val purchaseTime: Long get() = purchase.purchaseTime

    override fun toJson() = JSONObject().apply {
        put("original_json", purchase.originalJson)
        put("signature", purchase.signature)
        put("product_type", type.key)
    }
}
