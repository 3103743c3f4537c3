/*
 * Bridges the Google Play billing client to the tracker's BillingClientAdapter. start() opens the
 * billing connection and begins watching activity resumes. A successful setup, any purchase update
 * and each activity resume all trigger a full re-query of in-app and subscription purchases, and
 * the merged receipts go to the registered listener. These checks run on the injected scope under
 * a shared mutex, so overlapping triggers run one after another. Product lookups turn
 * queryProductDetailsAsync callbacks into suspend calls, batching product ids by type.
 */
package games.my.mrgs.internal.payautotracker.google

import android.app.Application
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.payautotracker.BillingClientAdapter
import games.my.mrgs.internal.payautotracker.Product
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.payautotracker.Receipt
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The init block casts context.applicationContext to Application, so construction throws
 * ClassCastException if it is anything else.
 */
internal class GoogleBillingAdapter(context: Context, private val scope: CoroutineScope) :
    BillingClientAdapter, BillingClientStateListener {

    override val paymentSource = PaymentSource.GOOGLE

    /**
     * Registered in init, so the callbacks are attached from construction; resume events only lead
     * to checks while start() has a collecting job running.
     */
    private val androidLifecycleEvents = AndroidLifecycleEvents()

    /**
     * Every purchase update is routed to onPurchasesUpdated, which ignores the payload and
     * re-queries everything. Pending one-time purchases are enabled, so they can show up in
     * purchase queries.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this::onPurchasesUpdated)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .enableAutoServiceReconnection()
        .build()

    /**
     * Starts as true so that the first start() wins its compareAndSet; start and stop only act on
     * a real state change.
     */
    private val stopped = AtomicBoolean(true)

    private var listener: BillingClientAdapter.BillingUpdatesListener? = null
    private var resumeJob: Job? = null
    /**
     * Shared by every checkPurchases launch, so a second trigger waits for the running query and
     * notification to finish and then does its own fresh query.
     */
    private val checkPurchasesMutex = Mutex()

    init {
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(androidLifecycleEvents)
    }
    //region ==== BillingClientAdapter ====

    override fun setListener(listener: BillingClientAdapter.BillingUpdatesListener) {
        this.listener = listener
    }

    override fun start() {
        // Only the caller that flips the flag from true to false connects, so repeated start()
        // calls do nothing until stop() runs.
        if (stopped.compareAndSet(true, false)) {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#start")
            billingClient.startConnection(this)
            // Each resume event collected here starts a purchase check; the job lives until stop()
            // cancels it or the scope ends.
            resumeJob = scope.launch(Dispatchers.Default) {
                androidLifecycleEvents.onResumeEvent.collect { onActivityResumed() }
            }
        }
    }

    override fun stop() {
        if (stopped.compareAndSet(false, true)) {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#stop")
            // Collection is cancelled before the connection ends, so resume events that arrive
            // after stop() start no new checks.
            resumeJob?.cancel()
            resumeJob = null
            billingClient.endConnection()
        }
    }

    override val isStopped: Boolean
        get() = stopped.get()

    //endregion

    //region ==== BillingClientStateListener ====

    override fun onBillingSetupFinished(result: BillingResult) {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onBillingSetupFinished: $result")
        // Only a successful setup runs the initial check; after a failed setup, nothing is queried
        // until a resume or a purchase update.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            checkPurchases()
        }
    }

    /**
     * Only logs; reconnection is left to enableAutoServiceReconnection on the builder.
     */
    override fun onBillingServiceDisconnected() {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onBillingServiceDisconnected")
    }

    //endregion

    //region ==== Callbacks ====

    private fun onActivityResumed() {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onActivityResumed")
        checkPurchases()
    }

    /**
     * Checks purchase list and notifies about changes.
     */
    private fun checkPurchases() {
        scope.launch(Dispatchers.Default) {
            checkPurchasesMutex.withLock {
                // The listener is read inside the lock; if none is set yet, this check is dropped
                // and not retried.
                val listener = listener ?: return@withLock
                val purchases = queryPurchasesAsync()
                listener.onReceiptsUpdated(purchases)
            }
        }
    }

    /**
     * Requests purchases simultaneously
     */
    private suspend fun queryPurchasesAsync(): List<Receipt> = withContext(Dispatchers.IO) {
        // Both queries run at the same time as children of the withContext scope. The in-app
        // receipts come first in the result, so 2 in-app and 1 subscription purchase give a list
        // of 3 that starts with the in-app ones.
        val resultInApp = async { queryInAppPurchases() }
        val resultSubs = async { querySubsPurchases() }
        resultInApp.await() + resultSubs.await()
    }

    private suspend fun queryInAppPurchases(): List<GoogleReceipt> {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [INAPP]")
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        return suspendCancellableCoroutine {
            billingClient.queryPurchasesAsync(params, PurchasesResponseListener { result, purchases ->
                MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [INAPP]: $result, purchases: ${purchases.size}}")
                val receipts = mutableListOf<GoogleReceipt>()
                // A non-OK response produces an empty list, so the listener sees no in-app
                // receipts instead of an error, just as when there are no purchases.
                if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                    purchases.forEach { purchase ->
                        val receipt = GoogleReceipt(purchase, ProductType.INAPP)
                        receipts.add(receipt)
                    }
                }
                // Resume only while the caller is still waiting. If the coroutine was cancelled
                // during the query, or an answer came first, the late callback result is dropped.
                synchronized(it) {
                    if (it.isActive) {
                        it.resume(receipts)
                    }
                }
            })
        }
    }

    private suspend fun querySubsPurchases(): List<GoogleReceipt> {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [SUBS]")
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        return suspendCancellableCoroutine {
            billingClient.queryPurchasesAsync(params, PurchasesResponseListener { result, purchases ->
                MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [SUBS]: $result, purchases: ${purchases.size}}")
                val receipts = mutableListOf<GoogleReceipt>()
                if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                    purchases.forEach { purchase ->
                        val receipt = GoogleReceipt(purchase, ProductType.SUBS)
                        receipts.add(receipt)
                    }
                }
                // Same guard as the in-app query: a callback that arrives after cancellation or a
                // prior resume is dropped.
                synchronized(it) {
                    if (it.isActive) {
                        it.resume(receipts)
                    }
                }
            })
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, list: List<Purchase>?) {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling], onPurchasesUpdated: $result, purchases: ${list?.size}")
        // The result code and list are only logged; every update, including a failed or cancelled
        // one, leads to a full re-query.
        checkPurchases()
    }

    //endregion

    //region ==== Products ====

    override suspend fun queryProducts(
        productIds: List<String>,
        type: ProductType
    ): List<Product> = withContext(Dispatchers.IO) {
        // One query entry is built per id, all with the same type; ids are passed through as
        // given, duplicates included.
        val params = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(toGoogleProductType(type))
                .build()
        }
        val details = queryProductDetails(params)
        // An empty productIds list returns an empty result without a billing call, because
        // queryProductDetails checks for that.
        details.map { GoogleProduct(it) }
    }

    override suspend fun queryProducts(receipts: List<Receipt>): List<Pair<Receipt, List<Product>>> =
        withContext(Dispatchers.IO) {
            // No receipts means no queries and an empty list.
            if (receipts.isEmpty()) {
                return@withContext emptyList()
            }
            val result = coroutineScope {
                val detailsInApp = async {
                    queryReceiptProducts(receipts, ProductType.INAPP)
                }
                val detailsSubs = async {
                    queryReceiptProducts(receipts, ProductType.SUBS)
                }
                detailsInApp.await() + detailsSubs.await()
            }
            // Details are keyed by product id. For a receipt with ids [a, b] where only a came
            // back, the pair holds just GoogleProduct(a); unknown ids are dropped without notice.
            val detailsMap = result.associateBy { it.productId }
            receipts.map { receipt ->
                val products = receipt.productIds.mapNotNull { detailsMap[it]?.let(::GoogleProduct) }
                Pair(receipt, products)
            }
        }

    private suspend fun queryReceiptProducts(
        receipts: List<Receipt>,
        type: ProductType
    ): List<ProductDetails> {
        // Only receipts of the requested type contribute ids, and distinct() makes an id shared by
        // several receipts be queried once.
        val productIds = receipts
            .filter { it.productType == type }
            .flatMap { it.productIds }
            .distinct()
        val params = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(toGoogleProductType(type))
                .build()
        }
        return queryProductDetails(params)
    }

    private suspend fun queryProductDetails(products: List<QueryProductDetailsParams.Product>): List<ProductDetails> =
        withContext(Dispatchers.IO) {
            // An empty request skips the billing call entirely.
            if (products.isEmpty()) {
                return@withContext emptyList()
            }
            suspendCancellableCoroutine {
                val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
                billingClient.queryProductDetailsAsync(params) { result, details ->
                    MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryProducts: $result, details: $details")
                    synchronized(it) {
                        if (it.isActive) {
                            // Resumes with whatever list the details result carries; the result
                            // code is only logged here.
                            it.resume(details.productDetailsList)
                        }
                    }
                }
            }
        }

    //endregion

    private fun toGoogleProductType(type: ProductType): String {
        // The when is exhaustive over ProductType, so adding a constant there fails compilation
        // until it is mapped.
        return when (type) {
            ProductType.INAPP -> BillingClient.ProductType.INAPP
            ProductType.SUBS -> BillingClient.ProductType.SUBS
        }
    }
}
