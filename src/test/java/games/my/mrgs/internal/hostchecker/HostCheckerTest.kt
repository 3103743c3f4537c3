/*
 * Checks that HostChecker orders reachable hosts from fastest to slowest and reports unreachable
 * ones with an error code. A StandinServer route that sleeps 300 ms makes one URL slower than the
 * server root. A closed port and an ftp URL supply the two failures.
 */
package games.my.mrgs.internal.hostchecker

import games.my.mrgs.MRGSHostChecker
import games.my.mrgs.utils.optional.Consumer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
class HostCheckerTest {
    private lateinit var server: StandinServer

    @Before
    fun setUp() {
        server = StandinServer.start()
        StandinServer.register("/slow/") { Thread.sleep(300); StandinServer.Response.text(200, "") }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun reachableHostsComeFastestFirstAndUnreachableOnesCarryTheirErrorCode() {
        val slow = server.url() + "slow/"
        val fast = server.url()
        val result = check(listOf(slow, "http://127.0.0.1:1/", fast, "ftp://127.0.0.1/"))

        assertEquals(fast, result.bestHost!!.host)
        assertEquals(listOf(fast, slow), result.hosts.map { it.host })
        // The server root answers 404 here, yet it still counts as reachable and keeps that status
        // code.
        assertEquals(404, result.bestHost!!.httpStatusCode)
        // The refused connection on port 1 carries -4, and the ftp scheme carries -1.
        assertEquals(
            mapOf("http://127.0.0.1:1/" to -4, "ftp://127.0.0.1/" to -1),
            result.unreachableHosts.associate { it.host to it.error.errorCode }
        )
    }

    private fun check(hosts: List<String>): MRGSHostChecker.HostCheckResult {
        val done = CountDownLatch(1)
        var result: MRGSHostChecker.HostCheckResult? = null
        // Dispatchers.Unconfined runs the callback on whichever thread completes the check, so the
        // latch signals completion rather than the main looper. If no result arrives within 20 s,
        // result!! throws.
        HostChecker(callbackDispatcher = Dispatchers.Unconfined).check(hosts, Consumer {
            result = it
            done.countDown()
        })
        done.await(20, TimeUnit.SECONDS)
        return result!!
    }
}
