/*
 * Listens to the core bus for validated purchases from the Google payment source and reports each
 * eligible product to FirebaseAnalyticsImpl.trackPurchase. Nothing is tracked until initialize
 * starts the collector in the class's own coroutine scope.
 */
package games.my.mrgs.firebase.internal

import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.bus.CoreDelegates
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.bus.data.ValidatedPurchase

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

private const val TAG = "MRGSFirebaseAnalytics"

internal class FirebaseAnalyticsKt(
    private val analytics: FirebaseAnalyticsImpl
) {

    /**
     * Built on first use, so the scope only exists once initialize runs; the SupervisorJob keeps a
     * failure in one child coroutine from cancelling the scope.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName(TAG))
    }

    fun initialize() {
        scope.launch(Dispatchers.Default) {
            CoreDelegates.onPurchaseValidated
                .filter { it.paymentSource == PaymentSource.GOOGLE }
                .collect(::onNewValidatedPurchaseReceived)
        }
    }

    private fun onNewValidatedPurchaseReceived(purchase: ValidatedPurchase) {
        MRGSLog.d( "MRGSFirebaseAnalytics#onNewValidatedPurchaseReceived: $purchase")
        for (product in purchase.products) {
            // Skips products that the validation says were already reported, so each purchase is
            // tracked only once.
            if (!product.isFirstClientValidation()) continue

            // A test purchase keeps its price but reports a payment amount of 0.0, for example
            // price 4.99 and amount 0.0.
            analytics.trackPurchase(
                product.productId,
                product.price,
                product.currency,
                if (product.isTestPurchase) 0.0 else product.paymentAmount,
                product.quantity,
                product.isFirstPaymentUser,
                product.isTestPurchase
            )
        }
    }
}
