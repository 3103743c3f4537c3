/*
 * Sends a Google Play purchase to the host's validation URL for this project and returns the
 * outcome as a validation result. The JSON body is built from the event's receipt and products,
 * and optional fields are left out when null or empty. The request and parsing run on the IO
 * dispatcher. A successful response yields its "response" object. An unsuccessful one yields a
 * failure with the HTTP code and message. Any exception thrown along the way is logged and turned
 * into a failure instead of propagating.
 */
package games.my.mrgs.internal.payautotracker.google

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.post
import games.my.mrgs.internal.payautotracker.Api
import games.my.mrgs.internal.payautotracker.InAppPurchaseEvent
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.utils.makeHttpRequest
import games.my.mrgs.internal.utils.requireNotEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@SuppressWarnings("TooGenericExceptionCaught")
internal class GoogleApi(
    private val projectId: String,
    private val host: MRGSHost,
) : Api {

    override suspend fun validatePurchase(purchaseEvent: InAppPurchaseEvent): Api.ValidationResult {
        // Moves the blocking HTTP call and the JSON work off the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val receipt = purchaseEvent.receipt
                val body = JSONObject().apply {
                    put("productIds", JSONArray(receipt.productIds))
                    put("productDetails", JSONArray().apply {
                        purchaseEvent.products.forEach {
                            put(it.toJson())
                        }
                    })
                    put("purchaseToken", receipt.purchaseToken)
                    // True only for SUBS; every other product type is sent as a one-time purchase.
                    put("isSubscription", receipt.productType == ProductType.SUBS)
                    // Integer division by 1000, so a purchaseTime of 12345 is sent as 12.
                    put("createTime", receipt.purchaseTime / 1000)
                    // Unlike the fields below, an empty originalJson is still sent; only null is
                    // skipped.
                    receipt.originalJson()?.let { put("transactionReceipt", it) }
                    receipt.signature()?.takeIf { it.isNotEmpty() }?.let {
                        put("purchaseSignature", it)
                    }
                    purchaseEvent.appsflyerId?.takeIf { it.isNotEmpty() }?.let {
                        put("appsflyerId", it)
                    }
                    // The device object always carries "platform"; each other device field is
                    // added only when non-null and non-empty.
                    put("device", JSONObject().apply {
                        put("platform", "Android")
                        purchaseEvent.deviceId?.takeIf { it.isNotEmpty() }?.let {
                            put("deviceId", it)
                        }
                        purchaseEvent.localeCountryCode?.takeIf { it.isNotEmpty() }?.let {
                            put("country", it)
                        }
                        purchaseEvent.idfa?.takeIf { it.isNotEmpty() }?.let {
                            put("idfa", it)
                        }
                        purchaseEvent.idfv?.takeIf { it.isNotEmpty() }?.let {
                            put("idfv", it)
                        }
                    }.takeIf { it.length() > 0 })
                    // Sent even when none of its fields are present, so the body can contain an
                    // empty "app" object.
                    put("app", JSONObject().apply {
                        purchaseEvent.appVersionName?.takeIf { it.isNotEmpty() }?.let {
                            put("version", it)
                        }
                        purchaseEvent.appVersionBuild?.takeIf { it.isNotEmpty() }?.let {
                            put("build", it)
                        }
                        purchaseEvent.installerSource?.takeIf { it.isNotEmpty() }?.let {
                            put("installerSource", it)
                        }
                    })
                    // The user object is sent only when a non-empty userId exists.
                    purchaseEvent.userId?.takeIf { it.isNotEmpty() }?.let {
                        put("user", JSONObject().apply {
                            put("userId", it)
                        })
                    }
                }
                val url = host.validateGooglePurchase(projectId)
                val request = HttpRequest {
                    url(url)
                    post(MediaType.APPLICATION_JSON, body)
                }
                val result = makeHttpRequest(request)
                if (result.isSuccessful) {
                    val responseBody = requireNotEmpty(result.body()) { "body cannot be null or empty " }
                    // org.json throws if the body is not JSON or lacks a "response" object, and
                    // the catch below turns that into a failure.
                    val responseObject = JSONObject(responseBody).getJSONObject("response")
                    Api.ValidationResult.success(purchaseEvent.receipt, responseObject)
                } else {
                    // Carries the HTTP status code and message, so callers can tell a server
                    // rejection from a local error.
                    Api.ValidationResult.failure(
                        purchaseEvent.receipt,
                        error = MRGSError(result.code(), result.message())
                    )
                }
            } catch (e: Throwable) {
                MRGSLog.error(
                    "MRGSPurchaseTracker[GoogleApi]#validatePurchase failed, cause: ",
                    e
                )
                // Code -1 marks failures raised on the device, such as network or parsing errors,
                // rather than an HTTP status.
                Api.ValidationResult.failure(
                    purchaseEvent.receipt,
                    error = MRGSError(-1, e.message)
                )
            }
        }
    }
}
