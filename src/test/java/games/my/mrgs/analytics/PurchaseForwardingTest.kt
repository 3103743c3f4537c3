/*
 * Checks that a validated purchase dispatched on the core bus is logged to AppsFlyer as
 * af_purchase with its order id and revenue. It also checks that the same purchase is not logged
 * when its product is not marked as the first client validation. loggedEvents is cleared first, so
 * only events from this test are counted.
 */
package games.my.mrgs.analytics

import com.appsflyer.AppsFlyerLib
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseForwardingTest {
    @Test
    fun firstValidatedPurchaseReachesAppsFlyerAndARepeatedOneDoesNot() {
        val events = AppsFlyerLib.getInstance().loggedEvents
        events.clear()
        fun purchase(first: Boolean) = ValidatedPurchase(
            PaymentSource.GOOGLE, "GPA.7", "tok",
            """{"status":0,"products":[{"productId":"gems","price":1.99,"currency":"USD","paymentAmount":1.99,"status":0,"isFirstClientValidation":$first}]}"""
        )
        // The first dispatch may come before the purchase is forwarded at all, so it is repeated
        // every 50 ms, up to 100 times, until an event is logged.
        for (i in 0 until 100) {
            if (events.isNotEmpty()) break
            CoreDispatcher.dispatchValidatedPurchase(purchase(true))
            Thread.sleep(50)
        }
        assertTrue(events[0].startsWith("af_purchase "))
        assertTrue(events[0].contains("af_order_id=GPA.7") && events[0].contains("af_revenue=1.99"))
        events.clear()
        CoreDispatcher.dispatchValidatedPurchase(purchase(false))
        // A fixed wait, since there is no event to wait for when nothing must be logged.
        Thread.sleep(300)
        assertEquals(0, events.count { it.startsWith("af_purchase") })
    }
}
