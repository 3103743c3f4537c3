/*
 * Runs the support SDK against a local endpoint server under Robolectric and checks how the
 * unread-ticket count is fetched, pushed, reported to a listener and cleared, and how the live
 * subscription reconnects, pauses and resumes. setUp resets the singleton, installs a listener
 * that records "user:count" strings and a credential provider that records each token it issues,
 * then initializes for user u1. Tests then change server state and poll with until, which also
 * drains the main looper so callbacks posted there can run. Two helpers read private fields by
 * reflection, so renaming ticketManagerLazy or reconnectTask breaks them.
 */
package games.my.support

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import games.my.support.function.Consumer
import games.my.support.internal.HttpRequest
import games.my.support.internal.MGSupportImpl
import games.my.support.internal.Response
import games.my.support.internal.ResultCallback
import games.my.support.internal.TicketManager
import games.my.support.internal.TicketManagerFactory
import games.my.support.provider.MGCentrifugeCredentialProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer
import standin.server.SupportEndpoints
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class UnreadTicketsTest {
    private lateinit var support: MGSupportImpl
    private val changes = mutableListOf<String>()
    private val issued = mutableListOf<String>()

    @Before
    fun setUp() {
        val host = SupportEndpoints.start()
        // Cleared before getInstance so each test works on its own object rather than one an
        // earlier test configured.
        MGSupport.instance = null
        support = MGSupport.getInstance() as MGSupportImpl
        support.setOnUnreadTicketsChangedListener { user, count -> changes.add("$user:$count") }
        support.registerProvider(object : MGCentrifugeCredentialProvider() {
            override fun onRequested(callback: Consumer<Credential>) {
                // A fresh random token per request lets tests tell a re-issued credential from the
                // cached one, both by counting issued and by comparing tokens.
                val token = "c-" + UUID.randomUUID()
                issued.add(token)
                callback.accept(Credential("r-1", token))
            }
        })
        // Initialization comes last so the listener and provider are already registered when the
        // SDK starts working for u1.
        support.initialize(RuntimeEnvironment.getApplication(), "u1", MGSupportParams().also { it.host = host })
    }

    @After
    fun tearDown() {
        // Clearing the user drops the u1 subscription, as the count test checks, before the server
        // it talks to is stopped.
        support.setUserId(null)
        SupportEndpoints.stop()
    }

    private fun until(condition: () -> Boolean) {
        // Checks the condition first, then every 20 ms for up to 10 s, idling the main looper each
        // round; the assertion fails the test on timeout instead of letting it hang.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun manager(): TicketManager {
        // Reading value on the lazy delegate creates the manager if nothing had asked for it yet.
        val field = MGSupportImpl::class.java.getDeclaredField("ticketManagerLazy").apply { isAccessible = true }
        return (field.get(support) as Lazy<*>).value as TicketManager
    }

    @Test
    fun aSuccessOtherThan200IsAResult() {
        // A 201 with body "made" must reach onResult formatted as "201 made", not onError, so only
        // 200 is not treated as the sole success.
        StandinServer.register("/api/created") { StandinServer.Response.text(201, "made") }
        var answer: Any? = null
        HttpRequest { url = java.net.URL(SupportEndpoints.url() + "/api/created") }.execute(object : ResultCallback {
            override fun onResult(response: Response) { answer = "${response.code} ${response.body}" }
            override fun onError(error: Throwable) { answer = error }
        })
        until { answer != null }
        assertEquals("201 made", answer)
    }

    @Test
    fun countComesFromCheckTicketsThenLiveFromThePush() {
        // The count of 2 first arrives through refreshTicketsIfNeeded; waiting for the
        // subscription and "u1:2" before changing it means the 5 can only come over the push.
        SupportEndpoints.setUnread("u1", 2)
        support.refreshTicketsIfNeeded()
        until { support.unreadTicketsCount == 2 }
        until { SupportEndpoints.subscribed("u1") == 1 && "u1:2" in changes }
        SupportEndpoints.setUnread("u1", 5)
        until { "u1:5" in changes }
        assertEquals(5, support.unreadTicketsCount)
        // Exactly two entries: one listener call per change of count.
        assertEquals(listOf("u1:2", "u1:5"), changes)
        support.setUserId(null)
        // The count drops to zero at once, while the unsubscribe finishes later and has to be
        // polled.
        assertEquals(0, support.unreadTicketsCount)
        until { SupportEndpoints.subscribed("u1") == 0 }
    }

    @Test
    fun dropReconnectsAndExpiredCloseCodeFetchesANewCredential() {
        until { SupportEndpoints.subscribed("u1") == 1 }
        // drop ends the subscription on the server side; the next two polls see it fall to 0 and
        // come back to 1 with no action from the test.
        SupportEndpoints.drop("u1")
        until { SupportEndpoints.subscribed("u1") == 0 }
        until { SupportEndpoints.subscribed("u1") == 1 }
        assertEquals(1, issued.size) // an error keeps the cached credential
        // expire closes with the expiry code, which, unlike a drop, makes the manager ask the
        // provider again; the last assertion shows the manager now holds a token other than the
        // first.
        SupportEndpoints.expire("u1")
        until { issued.size == 2 && SupportEndpoints.subscribed("u1") == 1 }
        assertNotEquals(issued[0], manager().credential!!.centrifugeToken)
    }

    @Test
    fun trackingPausesInTheBackgroundAndResumesInTheForeground() {
        until { SupportEndpoints.subscribed("u1") == 1 }
        // In the background the connection is closed and cleared; a reconnect scheduled with zero
        // delay must then not resubscribe, which the 300 ms wait checks.
        support.onApplicationStopped()
        until { SupportEndpoints.subscribed("u1") == 0 }
        assertNull(manager().connection)
        TicketManager.scheduleReconnect(manager(), "u1", 0)
        Thread.sleep(300)
        assertEquals(0, SupportEndpoints.subscribed("u1"))
        // Coming back to the foreground restores the subscription without a new setUserId.
        support.onApplicationStarted()
        until { SupportEndpoints.subscribed("u1") == 1 }
    }

    @Test
    fun spentAttemptsWaitForTheResetTimerOnlyWhenAllowed() {
        // A separate manager from the factory, never started, so scheduleReconnect can be driven
        // with chosen retryCount and canResetAttempts values.
        val manager = TicketManagerFactory(support).invoke()
        manager.trackedUserId = "u1"
        manager.retryCount.set(0)
        manager.canResetAttempts = false
        // No attempts left and resets disallowed: no reconnect task is stored.
        TicketManager.scheduleReconnect(manager, "u1", 0)
        assertNull(reconnectTask(manager))
        manager.canResetAttempts = true
        // With resets allowed, the same call stores a task even though retryCount is 0.
        TicketManager.scheduleReconnect(manager, "u1", 0)
        assertTrue(reconnectTask(manager) != null)
        manager.retryCount.set(3)
        // With attempts left, one call spends one: 3 becomes 2.
        TicketManager.scheduleReconnect(manager, "u1", 0)
        assertEquals(2, manager.retryCount.get())
        manager.stopTracking()
    }

    /**
     * The private reconnectTask field, null when nothing has been scheduled.
     */
    private fun reconnectTask(manager: TicketManager) =
        TicketManager::class.java.getDeclaredField("reconnectTask").apply { isAccessible = true }.get(manager)
}
