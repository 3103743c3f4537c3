/*
 * Checks two parts of the MyGames billing code, with a StandinServer started before each test and
 * stopped after it. The first test sends a region availability request and waits for its callback,
 * which arrives only once the main looper runs. The second parses purchase deeplink Intents
 * without any waiting. It checks the status of the purchase result and the JSON purchase data
 * string built from the query parameters.
 */
package games.my.mrgs.billing

import android.content.Intent
import android.net.Uri
import android.os.Looper
import games.my.mrgs.MRGSError
import games.my.mrgs.billing.internal.mygames.MyGamesBillingKt
import games.my.mrgs.billing.internal.mygames.PurchaseDeeplinkHelper
import games.my.mrgs.utils.optional.BiConsumer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
class MyGamesBillingTest {
    private lateinit var server: StandinServer

    @Before
    fun setUp() {
        server = StandinServer.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun regionRequestReachesTheServerAndAnswersOnMain() {
        var result: MRGSMyGamesBillingRequestRegionResult? = null
        var error: MRGSError? = null
        MyGamesBillingKt().requestRegionAvailability(MRGSMyGamesBillingRequestRegionParams("DE"), BiConsumer { r, e -> result = r; error = e })
        // Polls up to 200 times, 25 ms apart (about 5 s). Each round idles the Robolectric main
        // looper so that a callback posted there can run, and the loop stops at the first result
        // or error.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result != null || error != null) break
            Thread.sleep(25)
        }
        assertNull(error)
        assertEquals("DE", result!!.region)
        assertFalse(result!!.isAvailable)
    }

    @Test
    fun purchaseDeeplinkIsParsedIntoTheResultWithProductAndPayload() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("app://purchase?status=success&message=ok&orderId=42&productId=gems&payload=p1"))
        assertEquals("successfulPurchase", PurchaseDeeplinkHelper.parsePurchaseResult(intent).status)
        // The purchase data is a JSON string in which the payload query parameter is stored under
        // the key developerPayload, while orderId and productId keep their names.
        val data = JSONObject(PurchaseDeeplinkHelper.parseDeeplinkPurchaseData(intent)!!)
        assertEquals("42", data.getString("orderId"))
        assertEquals("gems", data.getString("productId"))
        assertEquals("p1", data.getString("developerPayload"))
        // An unrecognised status such as weird is reported as cancelledPayment.
        val cancelled = Intent(Intent.ACTION_VIEW, Uri.parse("app://purchase?status=weird"))
        assertEquals("cancelledPayment", PurchaseDeeplinkHelper.parsePurchaseResult(cancelled).status)
    }
}
