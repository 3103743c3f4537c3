/*
 * Each public call first makes sure the Play Billing client is connected, then queries product
 * details, launches the purchase flow, or lists owned in-app purchases. Developer payloads are
 * held by sku between buyItem and the purchase update, so the update can return the payload that
 * was given. All delegate calls are posted to the UI thread. Completed purchases are consumed
 * right after they are reported.
 */
package games.my.mrgs.billing.internal

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.billing.MRGSBilling
import games.my.mrgs.billing.MRGSPurchaseItem
import games.my.mrgs.utils.MRGSThreadUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Google Play billing (Play Billing Library). Where Play is missing, as on this machine, the
 * connection fails: products come back bare and purchases fail unpaid.
 */
internal class AndroidBilling(context: Context) : MRGSBilling() {
    /**
     * Keyed by sku, so a second buy of the same sku before the first one resolves replaces the
     * stored payload. Entries are removed when the purchase is delivered or failed.
     */
    private val payloads = ConcurrentHashMap<String, String?>()
    /**
     * Pending one-time purchases are enabled, so purchases can arrive in the PENDING state.
     * deliverPurchase reports those as pending and does not consume them.
     */
    private val client: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(::onPurchasesUpdated)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * When setup fails, every sku still comes back as a bare item. For example, ["a","b"] gives
     * two "cons" items without a price.
     */
    override fun getProductsInfo(skus: List<String>) = connected { setup ->
        if (setup.responseCode != BillingResponseCode.OK) return@connected deliverProducts(skus, emptyList())
        queryDetails(skus) { details -> deliverProducts(skus, details) }
    }

    override fun buyItem(sku: String, type: String, developerPayload: String?) = connected { setup ->
        val item = item(sku, type, developerPayload)
        // Failure paths: setup is not OK, the product is not found or there is no current
        // activity, or the flow fails to launch. Each one ends in purchaseFail.
        if (setup.responseCode != BillingResponseCode.OK) return@connected fail(item, "billing unavailable: ${setup.debugMessage}")
        queryDetails(listOf(sku)) { details ->
            val product = details.firstOrNull()
            val activity = MRGService.getInstance().currentActivity
            if (product == null || activity == null) return@queryDetails fail(item, "product $sku is not available")
            // Stored before the launch, so onPurchasesUpdated can give the payload back.
            payloads[sku] = developerPayload
            val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build())
            ).build()
            val result = client.launchBillingFlow(activity, params)
            // Only a launch error is reported here. The actual outcome arrives later through
            // onPurchasesUpdated.
            if (result.responseCode != BillingResponseCode.OK) fail(item, "purchase not started: ${result.debugMessage}")
        }
    }

    override fun restoreTransaction() = connected { setup ->
        if (setup.responseCode != BillingResponseCode.OK) return@connected MRGSLog.d("MRGSBilling restore: billing unavailable")
        // Only in-app products are listed. Each owned purchase goes through deliverPurchase, so it
        // is reported again and consumed. A non-OK result delivers nothing.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) purchases.forEach(::deliverPurchase)
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            purchases.forEach(::deliverPurchase)
        } else {
            // Any non-OK update, including a user cancel, fails every sku that still has a stored
            // payload and empties the map. For example, {"gem":"p1"} gives purchaseFail for "gem"
            // with payload "p1".
            payloads.keys.toList().forEach { sku -> fail(item(sku, "cons", payloads.remove(sku)), "purchase failed: ${result.responseCode} ${result.debugMessage}") }
        }
    }

    private fun deliverPurchase(purchase: Purchase) {
        // Only the first product of a purchase is used. A purchase with no products is ignored.
        val sku = purchase.products.firstOrNull() ?: return
        // Removing the payload here means a later failed update does not report this sku a second
        // time.
        val item = item(sku, "cons", payloads.remove(sku)).apply { transactionId = purchase.orderId }
        MRGSThreadUtil.runOnUiThread {
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                delegate?.purchaseIsPending(this, item)
            } else {
                delegate?.purchaseComplete(this, item, "OK")
                // Consumed only after purchaseComplete has been reported, and the consume result
                // is ignored.
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
            }
        }
    }

    private fun deliverProducts(skus: List<String>, details: List<ProductDetails>) {
        val items = ArrayList(skus.map { sku ->
            MRGSPurchaseItem(sku, "cons", null).apply {
                // Skus without one-time offer details keep a null price and dictionary. For
                // example, 990000 micros in USD fills the dictionary with those two values, and
                // price gets the store's formatted text.
                details.firstOrNull { it.productId == sku }?.oneTimePurchaseOfferDetails?.let { offer ->
                    price = offer.formattedPrice
                    dictionary = MRGSMap().addObject("price_amount_micros", offer.priceAmountMicros)
                        .addObject("price_currency_code", offer.priceCurrencyCode)
                }
            }
        })
        // Items keep the order of the requested skus, not the order in which the store returned
        // them.
        MRGSThreadUtil.runOnUiThread { delegate?.loadProductsDidFinished(this, items) }
    }

    private fun queryDetails(skus: List<String>, onResult: (List<ProductDetails>) -> Unit) {
        val products = skus.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(ProductType.INAPP).build() }
        // A failed query yields an empty list, which callers handle the same way as a product not
        // being found.
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
            onResult(if (result.responseCode == BillingResponseCode.OK) details.productDetailsList else emptyList())
        }
    }

    private fun fail(item: MRGSPurchaseItem, error: String) {
        MRGSThreadUtil.runOnUiThread { delegate?.purchaseFail(this, item, error) }
    }

    private fun item(sku: String, type: String, payload: String?) =
        MRGSPurchaseItem(sku, type, payload).apply { userId = MRGSUsers.getInstance().currentUserId }

    /** Runs the block with the setup result, connecting first when needed. */
    private fun connected(block: (BillingResult) -> Unit) {
        // When the client is already ready, the block runs immediately on the caller's thread with
        // a made-up OK result.
        if (client.isReady) return block(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build())
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) = block(result)
            // A disconnect also reaches the block, as a SERVICE_DISCONNECTED result, so the
            // failure branches run and report it.
            override fun onBillingServiceDisconnected() = block(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("disconnected").build()
            )
        })
    }
}
