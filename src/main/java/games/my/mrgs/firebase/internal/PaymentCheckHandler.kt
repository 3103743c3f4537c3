/*
 * Handles the server reply to a payment-check upload and reports its products to Firebase
 * Analytics when the check marks this as the first client validation. uploadFinished parses the
 * body, requires a top-level status of 200 and a "response" object, wraps that object in
 * PaymentCheck and calls trackPurchase. JSON and tracking errors are logged, not thrown.
 */
package games.my.mrgs.firebase.internal

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.firebase.MRGSFirebaseAnalytics
import games.my.mrgs.internal.MRGSTransferManager

import org.json.JSONObject

internal class PaymentCheckHandler : MRGSTransferManager.MRGSTransferManagerDelegate {

    override fun uploadFinished(response: String?, extra: MRGSMap?) {
        // Only a null body is dropped here; malformed text is handled by the catch below.
        if (response == null) return

        val json = try {
            JSONObject(response)
        } catch (e: Exception) {
            MRGSLog.d("MRGSFirebase - payment handler error: $e")
            null
        }
        // optInt gives 0 for a missing status, so a reply without one is ignored like any other
        // status besides 200.
        if (json != null && json.optInt("status") == 200) {
            json.optJSONObject("response")?.let {
                try {
                    PaymentCheck(it).run {
                        when {
                            !isFirstClientValidation() -> MRGSLog.d("MRGSFirebase trackPurchase was sent before: $this")
                            else -> {
                                MRGSLog.d("MRGSFirebase trackPurchase: $this")
                                trackPurchase(this)
                            }
                        }
                    }
                } catch (e: Exception) {
                    MRGSLog.error("MRGSFirebase trackPurchase failed, cause: ${e.message}", e)
                }
            }
        }
    }

    override fun uploadFailed(message: MRGSMap?, response: String?, extra: MRGSMap?) {
        // No actions needed for payment_check
    }

    private fun trackPurchase(paymentCheck: PaymentCheck) {
        val analytics: MRGSFirebaseAnalytics = MRGSFirebaseAnalytics.getInstance()
        // Tracking happens only when the shared instance is FirebaseAnalyticsImpl; for any other
        // implementation the products are silently skipped.
        if (analytics is FirebaseAnalyticsImpl) {
            paymentCheck.getProducts().forEach { product ->
                analytics.trackPurchase(
                    product.productId,
                    product.price,
                    product.currency,
                    if (paymentCheck.isTestPurchase) 0.0 else product.paymentAmount,
                    product.quantity,
                    paymentCheck.isFirstPaymentUser,
                    paymentCheck.isTestPurchase
                )
            }
        }
    }
}
