/*
 * Validates store receipts with the server on a coroutine scope. start prepares storage and
 * resends receipts left unsent by earlier runs; only then does it register as the billing
 * adapter's listener and start the adapter. Each later update is filtered against the stored
 * validated ids, and the new receipts are written as unsent and sent. One mutex serialises the
 * start-up resend and every process call, so each batch sees the validated ids stored by the batch
 * before it. A successful server answer moves a receipt from unsent to validated and dispatches it
 * on the core bus. A failed answer leaves it unsent for the next start.
 */
package games.my.mrgs.internal.payautotracker

import android.content.Context
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.payautotracker.google.GoogleApi
import games.my.mrgs.internal.payautotracker.google.GoogleBillingAdapter
import games.my.mrgs.internal.payautotracker.google.GoogleStorage
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.getDeviceId
import java.io.File
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Tracks the store's purchases by itself: every receipt the billing adapter reports that was not
 * validated before is stored as unsent, sent to the server for validation, and once the server
 * answered it is marked validated and the validated purchase goes out on the core bus.
 */
internal class PayAutoTracker(
    private val adapter: BillingClientAdapter,
    private val storage: Storage,
    private val api: Api,
    private val scope: CoroutineScope,
) : BillingClientAdapter.BillingUpdatesListener {
    private val mutex = Mutex()

    fun start() {
        scope.launch {
            storage.prepare()
            mutex.withLock { send(storage.readUnsentReceipts()) }
            // The adapter is attached only after the resend, so receipts left from earlier runs
            // are retried before any new update is processed.
            adapter.setListener(this@PayAutoTracker)
            adapter.start()
        }
    }

    override fun onReceiptsUpdated(receipts: List<Receipt>) {
        scope.launch { process(receipts) }
    }

    suspend fun process(receipts: List<Receipt>) = mutex.withLock {
        val validated = storage.readValidatedReceiptIds()
        // For example, receipts r1, r2 and r3 with r2 already validated give fresh = r1, r3. These
        // are stored as unsent before the network call, so a send that never completes is picked
        // up again by the next start.
        val fresh = receipts.filter { it.id !in validated }
        if (fresh.isEmpty()) return@withLock
        storage.writeUnsentReceipts(fresh)
        send(fresh)
    }

    private suspend fun send(receipts: List<Receipt>) {
        if (receipts.isEmpty()) return
        // When the product query returns null, every receipt is still validated, each paired with
        // an empty product list.
        val withProducts = adapter.queryProducts(receipts) ?: receipts.map { it to emptyList() }
        for ((receipt, products) in withProducts) {
            val result = api.validatePurchase(event(receipt, products))
            val response = result.serverResponse
            // A failed call or an empty answer skips only this receipt. It stays unsent, and the
            // loop goes on with the next one.
            if (!result.isSuccessful || response == null) {
                MRGSLog.d("MRGSPurchaseTracker validation failed, kept unsent: ${result.error}")
                continue
            }
            // The receipt is recorded as validated before its unsent copy is removed. A dispatch
            // error is only logged, so the receipt stays validated and the remaining receipts are
            // still sent. A null order id is dispatched as an empty string.
            storage.addValidatedReceiptIds(setOf(receipt.id))
            storage.removeUnsentReceipts(listOf(receipt))
            runCatching {
                CoreDispatcher.dispatchValidatedPurchase(
                    ValidatedPurchase(adapter.paymentSource, receipt.orderId() ?: "", receipt.purchaseToken, response.toString())
                )
            }.onFailure { MRGSLog.error("MRGSPurchaseTracker bad validation answer", it) }
        }
    }

    private suspend fun event(receipt: Receipt, products: List<Product>): InAppPurchaseEvent {
        // The device id is read once, before the event is built. The builder block fills the other
        // ids from the device, user and application singletons.
        val deviceId = MRGSDevice.getInstance().getDeviceId()
        return InAppPurchaseEvent(products, receipt) {
            appsflyerId = DeviceUtils.getAppsFlyerId()
            userId = MRGSUsers.getInstance().currentUserId
            this.deviceId = deviceId
            idfa = DeviceUtils.getAdvertisingId()
            idfv = DeviceUtils.getVendorId()
            localeCountryCode = MRGSDevice.getInstance().country
            appVersionName = MRGSApplication.getInstance().applicationVersion
            appVersionBuild = MRGSApplication.getInstance().applicationBuild
        }
    }

    companion object {
        /** The Google Play tracker: receipts under the cache dir, encrypted with the app secret. */
        fun google(context: Context, projectId: String, secret: String, host: MRGSHost): PayAutoTracker {
            // SupervisorJob keeps one failed coroutine from cancelling the whole scope, which the
            // adapter and every later update share.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSPurchaseTracker"))
            return PayAutoTracker(
                GoogleBillingAdapter(context, scope),
                GoogleStorage(File(context.cacheDir, "mrgs_purchases"), secret.toByteArray()),
                GoogleApi(projectId, host),
                scope,
            )
        }
    }
}
