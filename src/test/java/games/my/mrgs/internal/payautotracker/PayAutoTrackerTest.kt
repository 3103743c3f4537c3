/*
 * Checks that PayAutoTracker sends a new Google receipt to the validation endpoint once and then
 * remembers it in GoogleStorage, so that processing the same receipt again makes no further
 * request. The tracker uses a billing adapter that returns no products, file storage in a
 * temporary directory, and a GoogleApi pointed at the StandinServer URL. Storage is prepared
 * before the first process call.
 */
package games.my.mrgs.internal.payautotracker

import com.android.billingclient.api.Purchase
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.payautotracker.google.GoogleApi
import games.my.mrgs.internal.payautotracker.google.GoogleReceipt
import games.my.mrgs.internal.payautotracker.google.GoogleStorage
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
class PayAutoTrackerTest {
    private lateinit var server: StandinServer
    /**
     * A new temporary directory for each test instance keeps receipts stored by earlier runs out
     * of the check.
     */
    private val dir: File = Files.createTempDirectory("purchases").toFile()

    @Before
    fun setUp() {
        server = StandinServer.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun newReceiptIsValidatedOnceAndThenRemembered() = runBlocking {
        val storage = GoogleStorage(dir, "secret".toByteArray())
        val tracker = PayAutoTracker(NoStoreAdapter(), storage, GoogleApi("1000", MRGSHost(server.url())), CoroutineScope(Dispatchers.Default))
        storage.prepare()
        val json = """{"orderId":"GPA.1","productId":"gems","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"tok-1","quantity":1}"""
        val receipt = GoogleReceipt(Purchase(json, "sig"), ProductType.INAPP)

        tracker.process(listOf(receipt))
        tracker.process(listOf(receipt))

        // A single POST to the validate path for app id 1000 shows that the second process call
        // did not validate the receipt again. The stored validated id and the empty unsent list
        // show where the result was kept.
        assertEquals(1, StandinServer.requests().count { it == "POST /purchase/google/validate/1000" })
        assertTrue(receipt.id in storage.readValidatedReceiptIds())
        assertTrue(storage.readUnsentReceipts().isEmpty())
    }

    /**
     * Reports itself as stopped, pairs every receipt with an empty product list and returns null
     * for id queries, so the tracker gets no product details.
     */
    private class NoStoreAdapter : BillingClientAdapter {
        override suspend fun queryProducts(receipts: List<Receipt>) = receipts.map { it to emptyList<Product>() }
        override suspend fun queryProducts(productId: List<String>, productType: ProductType): List<Product>? = null
        override val paymentSource = PaymentSource.GOOGLE
        override fun start() {}
        override fun stop() {}
        override val isStopped = true
        override fun setListener(listener: BillingClientAdapter.BillingUpdatesListener) {}
    }
}
