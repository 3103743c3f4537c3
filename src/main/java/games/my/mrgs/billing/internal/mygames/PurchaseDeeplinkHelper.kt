/*
 * Turns the purchase-result deeplink that the app receives into the older JSON result format and
 * then into purchase result objects. convertNewOperationResultToOldFormat reads the status,
 * message and orderId query parameters, renames the status to its older value and builds the JSON.
 * parsePurchaseResult passes that JSON on as it is. parseDeeplinkPurchaseData also requires an
 * orderId and a productId, and adds the productId and payload in a Bundle. parseRedirectUri stands
 * apart: it pulls out a URI nested in a query parameter.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import games.my.mrgs.MRGSLog

import org.json.JSONObject

object PurchaseDeeplinkHelper {
    private const val KEY_ORDER_ID: String = "orderId"

    private const val KEY_STATUS: String = "status"

    private const val KEY_DETAIL: String = "detail"

    private const val KEY_MESSAGE: String = "message"

    /**
     * These three are the older status values written into the result JSON; the STATUS_ values
     * below are mapped onto them.
     */
    private const val SUCCESSFUL_PURCHASE: String = "successfulPurchase"

    private const val FAILED_PURCHASE: String = "failedPurchase"

    private const val CANCELLED_PAYMENT: String = "cancelledPayment"

    private const val STATUS_SUCCESS: String = "success"

    private const val STATUS_FAIL: String = "fail"

    private const val STATUS_CANCELLED: String = "cancelled"

    private const val KEY_REDIRECT_URI: String = "redirectUri"

    /**
     * Returns null when dataString is null or has no redirectUri parameter; otherwise it parses
     * that parameter's value as a URI of its own.
     */
    fun parseRedirectUri(dataString: String?): Uri? {
        if (dataString == null) {
            MRGSLog.d("BillingHelper#parseRedirectUri, dataString is null.")
            return null
        }

        val uri = Uri.parse(dataString).getQueryParameter(KEY_REDIRECT_URI)
        if (uri != null) {
            return Uri.parse(uri)
        }

        return null
    }

    fun parsePurchaseResult(intent: Intent?): PurchaseOperationResult {
        // If the intent or its deeplink is missing, the factory receives null instead of JSON.
        return PurchaseOperationResults.purchaseOperationResult(
            convertNewOperationResultToOldFormat(intent)
        )
    }

    fun parseDeeplinkPurchaseData(intent: Intent?): String? {
        val resultJson = convertNewOperationResultToOldFormat(intent)
        // Result json holds the "status", "detail" and "orderId" fields.
        if (resultJson.isNullOrEmpty() || !resultJson.contains(KEY_ORDER_ID)) {
            MRGSLog.error("BillingHelper#parseDeeplinkPurchaseData, failed, cause: couldn't parse orderId")
            return null
        }
        // These non-null assertions hold because the conversion returns JSON only when the intent
        // and its dataString are non-null.
        val deeplink = intent!!.dataString!!
        // The deeplink carries "productId" and "payload" query parameters.
        val intentUri = Uri.parse(deeplink)
        val bundleProductId = intentUri.getQueryParameter("productId")
        if (bundleProductId.isNullOrEmpty()) {
            MRGSLog.error("BillingHelper#parseDeeplinkPurchaseData, failed, cause: couldn't parse productId")
            return null
        }
        // The payload is optional, so a missing parameter is stored in the bundle as null.
        val developerPayload = intentUri.getQueryParameter("payload")

        val bundle = Bundle()
        bundle.putString("product_id", bundleProductId)
        bundle.putString("developer_payload", developerPayload)
        return PurchaseOperationResults.purchaseOperationResult(bundle, resultJson)
    }

    private fun convertNewOperationResultToOldFormat(intent: Intent?): String? {
        if (intent == null) {
            MRGSLog.error("BillingHelper#convertNewOperationResultToOldFormat, failed, cause: intent is null")
            return null
        }
        val deeplink = intent.dataString
        // The deeplink's "status", "message" and "orderId" query parameters are mapped to the old result json.
        if (deeplink.isNullOrEmpty()) {
            MRGSLog.error("BillingHelper#convertNewOperationResultToOldFormat, failed, cause: deeplink is null")
            return null
        }
        val uri: Uri?
        try {
            // A parse failure is logged and treated like a missing deeplink, returning null.
            uri = Uri.parse(deeplink)
        } catch (e: Exception) {
            MRGSLog.error("BillingHelper#convertNewOperationResultToOldFormat, failed, cause: ", e)
            return null
        }
        val status = uri.getQueryParameter(KEY_STATUS)
        // For example, status=success becomes successfulPurchase. A missing or unknown status is
        // reported as cancelledPayment, not as a failure.
        val convertedStatus: String = when (status) {
            STATUS_SUCCESS -> SUCCESSFUL_PURCHASE
            STATUS_FAIL -> FAILED_PURCHASE
            STATUS_CANCELLED -> CANCELLED_PAYMENT
            else -> CANCELLED_PAYMENT
        }
        val message = uri.getQueryParameter(KEY_MESSAGE)
        // A missing message becomes an empty detail string, so the detail key is always present.
        val convertedMessage = message ?: ""
        val orderId = uri.getQueryParameter(KEY_ORDER_ID)

        val resultJson = JSONObject()
        resultJson.put(KEY_STATUS, convertedStatus)
        resultJson.put(KEY_DETAIL, convertedMessage)
        resultJson.put(KEY_ORDER_ID, orderId)

        return resultJson.toString()
    }
}
