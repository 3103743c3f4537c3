/*
 * Abstracts a billing client that is started and stopped and reports updated receipts to one
 * listener. It looks up products either for each receipt or by ids and type.
 */
package games.my.mrgs.internal.payautotracker

import games.my.mrgs.internal.bus.data.PaymentSource

internal interface BillingClientAdapter {

    suspend fun queryProducts(receipts: List<Receipt>): List<Pair<Receipt, List<Product>>>?

    suspend fun queryProducts(productId: List<String>, productType: ProductType): List<Product>?

    val paymentSource: PaymentSource

    fun start()
    fun stop()

    val isStopped: Boolean

    fun setListener(listener: BillingUpdatesListener)

    fun interface BillingUpdatesListener {
        fun onReceiptsUpdated(receipts: List<Receipt>)
    }
}
