/*
 * Exercises the age gate the way a game calls it: request an age range and pump the main looper
 * until the callback, which must run on the main thread, delivers. The first test checks the
 * answer and its copy stored for AgeGatePrivacyBridge, and that an unsupported platform gets an
 * error code. The other two set the gate up with an app id and secret. They then check that the
 * events a request produces are posted to the events endpoint, each once, and that they stay in
 * EventStorage while no server answers.
 */
package games.my.mrgs.age

import android.os.Looper
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.MRGSAgeGateErrors
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.AgeGatePrivacyBridge
import games.my.mrgs.age.gate.internal.EventStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer
import java.util.concurrent.CopyOnWriteArrayList

/** The age gate as a game calls it: the store's answer on the main thread, stored, and its events kept until sent. */
@RunWith(RobolectricTestRunner::class)
class AgeGateTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Idles the main looper and tests the condition up to 1000 times, 10 ms apart, about ten
     * seconds in all; the sleep gives background threads time to post their results.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Blocks until the callback has set answer; the check inside the callback throws if it runs on
     * any thread but the main one.
     */
    private fun request(platform: MRGSPlatform = MRGSPlatform.ANDROID): Pair<MRGSAgeRangeResponse?, MRGSError?> {
        var answer: Pair<MRGSAgeRangeResponse?, MRGSError?>? = null
        MRGSAgeGate.getInstance(platform).requestAgeRange(app) { response, error ->
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            answer = response to error
        }
        await { answer != null }
        return answer!!
    }

    @Test
    fun theStoresAnswerArrivesOnTheMainThreadAndIsStored() {
        val (response, error) = request()
        assertEquals(null, error)
        assertEquals(MRGSAgeRangeLegalStatus.UNKNOWN, response!!.userLegalStatus)
        assertNotNull(response.installId)
        assertEquals(response.installId, AgeGatePrivacyBridge.lastResponse(app)!!.installId)

        // The AMAZON platform value is refused with the not-supported error code.
        assertEquals(MRGSAgeGateErrors.NOT_SUPPORTED_PLATFORM.code, request(MRGSPlatform.AMAZON).second!!.errorCode)
    }

    @Test
    fun eachEventReachesTheServerOnce() {
        val server = StandinServer.start()
        val sent = CopyOnWriteArrayList<String>()
        // Every event id from every post is collected, so an event sent twice would show up as a
        // duplicate in sent.
        StandinServer.register("/ageGate/events/") { request ->
            val events = request.json().getJSONArray("events")
            for (i in 0 until events.length()) sent.add(events.getJSONObject(i).getString("id"))
            StandinServer.Response.json(200, "{}")
        }
        try {
            MRGSAgeGate.getInstance(MRGSPlatform.ANDROID).setUp(app, "1000", "secret")
            request()
            // At least two ids and an empty EventStorage mean each stored event was sent and then
            // removed.
            await { sent.size >= 2 && EventStorage().read(app).isEmpty() }
            assertEquals(sent.distinct(), sent)
        } finally {
            server.stop()
        }
    }

    @Test
    fun eventsStayStoredUntilTheServerTakesThem() {
        // Nothing listens on port 1 of localhost, so sending fails and the request's events are
        // kept.
        System.setProperty("mrgs.host", "http://127.0.0.1:1/")
        MRGSAgeGate.getInstance(MRGSPlatform.ANDROID).setUp(app, "1000", "secret")
        request()
        val storage = EventStorage()
        // The request leaves two unsent events, numbered 0 and 104.
        assertEquals(listOf(0, 104), storage.read(app).map { it.eventNumber }.sorted())

        val server = StandinServer.start()
        try {
            // A second setUp, now with the server running, is expected to send the stored events,
            // after which the storage empties.
            MRGSAgeGate.getInstance(MRGSPlatform.ANDROID).setUp(app, "1000", "secret")
            await { storage.read(app).isEmpty() }
            assertTrue(StandinServer.requests().contains("POST /ageGate/events/1000"))
        } finally {
            server.stop()
        }
    }
}
