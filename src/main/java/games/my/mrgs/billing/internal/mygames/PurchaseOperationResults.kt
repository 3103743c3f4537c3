package games.my.mrgs.billing.internal.mygames

import android.os.Bundle
import org.json.JSONObject

/** A web-shop purchase result: "successfulPurchase", "failedPurchase" or "cancelledPayment". */
data class PurchaseOperationResult(
    val status: String,
    val detail: String,
    val orderId: String?,
) {
    val isSuccessful: Boolean get() = status == "successfulPurchase"
}

object PurchaseOperationResults {
    /** Reads the result json; a missing or broken one counts as a cancelled payment. */
    @JvmStatic
    fun purchaseOperationResult(json: String?): PurchaseOperationResult {
        val o = runCatching { JSONObject(json ?: "") }.getOrNull() ?: return PurchaseOperationResult("cancelledPayment", "", null)
        return PurchaseOperationResult(o.optString("status", "cancelledPayment"), o.optString("detail"), o.optString("orderId").ifEmpty { null })
    }

    /** The result json with the purchase's product id and developer payload added. */
    @JvmStatic
    fun purchaseOperationResult(purchase: Bundle, json: String): String? = runCatching {
        JSONObject(json).put("productId", purchase.getString("product_id"))
            .put("developerPayload", purchase.getString("developer_payload")).toString()
    }.getOrNull()
}
