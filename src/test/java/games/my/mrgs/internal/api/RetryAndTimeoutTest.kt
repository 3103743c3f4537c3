/*
 * Exercises RestClient with RetryRequestInterceptorV2 and HttpRequestRetry against a
 * StandinServer. The tests cover retries on server errors, the id headers that link attempts, the
 * retry cap, which exceptions count as retryable, per-request read timeouts and the delay formula.
 * The shared client sets every delay to zero so that retries run without waiting. A request can
 * override the retry and timeout settings in its own builder block.
 */
package games.my.mrgs.internal.api

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
class RetryAndTimeoutTest {
    private lateinit var server: StandinServer
    /**
     * The interceptor's zero delay applies to every call made with this client, so the retry tests
     * do not sleep between attempts.
     */
    private val client = RestClient.Builder().addInterceptor(RetryRequestInterceptorV2 { delayMillis { _, _ -> 0 } }).build()

    @Before
    fun setUp() {
        server = StandinServer.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun serverErrorsAreRetriedWithAFreshIdThatNamesThePreviousAttempt() {
        val attempts = AtomicInteger()
        val ids = mutableListOf<String?>()
        val previous = mutableListOf<String?>()
        StandinServer.register("/flaky/") { request ->
            ids.add(request.header("mrgs-request-unique-id"))
            previous.add(request.header("mrgs-previous-request-identifier"))
            // The first two calls answer 500 and the third answers 200, so the client needs two
            // retries to reach the successful answer.
            if (attempts.incrementAndGet() < 3) StandinServer.Response.text(500, "down") else StandinServer.Response.text(200, "up")
        }
        val response = client.newCall(HttpRequest { url(server.url() + "flaky/") }).execute()

        assertEquals(200, response.code())
        assertEquals("up", response.body())
        assertEquals(3, attempts.get())
        // Every attempt carries a distinct unique id. The first attempt has no previous-request
        // header, and the second names the first attempt's id.
        assertEquals(3, ids.toSet().size)
        assertEquals(listOf(null, ids[0]), previous.take(2))
        assertTrue(response.endTimeDirty() >= response.startTimeDirty())
    }

    @Test
    fun retryGivesUpAfterMaxRetriesAndReturnsTheLastAnswer() {
        val attempts = AtomicInteger()
        StandinServer.register("/down/") { attempts.incrementAndGet(); StandinServer.Response.text(503, "down") }
        // maxRetries = 1 allows a single retry after the first call. The server is therefore hit
        // twice, and the last 503 is returned as a response instead of being thrown.
        val response = client.newCall(HttpRequest { url(server.url() + "down/"); retry { maxRetries = 1; delayMillis { _, _ -> 0 } } }).execute()
        assertEquals(503, response.code())
        assertEquals(2, attempts.get())
    }

    @Test
    fun connectionFailuresAreRetriedButTimeoutsOnlyWhenAsked() {
        val config = HttpRequestRetry.Configuration()
        val request = HttpRequest { url(server.url()) }
        val ctx = HttpRequestRetry.ShouldRetryContext(0)
        assertTrue(config.shouldRetryOnException(request, ConnectException(), ctx))
        assertFalse(config.shouldRetryOnException(request, SocketTimeoutException(), ctx))
        assertFalse(config.shouldRetryOnException(request, IllegalStateException(), ctx))
        // A ConnectException is retryable by default and an IllegalStateException is not. A
        // SocketTimeoutException becomes retryable only after this opt-in.
        config.retryOnException(retryOnTimeout = true)
        assertTrue(config.shouldRetryOnException(request, SocketTimeoutException(), ctx))
    }

    @Test(expected = SocketTimeoutException::class)
    fun aRequestsReadTimeoutCutsASlowAnswer() {
        StandinServer.register("/slow/") { Thread.sleep(1500); StandinServer.Response.text(200, "late") }
        client.newCall(HttpRequest {
            url(server.url() + "slow/")
            // noRetry keeps the timeout from being retried. The call therefore throws as soon as
            // the 200 ms read timeout passes, while the handler is still in its 1500 ms sleep.
            retry { noRetry() }
            timeout { readTimeout = 200 }
        }).execute()
    }

    @Test
    fun exponentialDelayGrowsWithTheAttemptAddsRetryAfterAndIsCapped() {
        val config = HttpRequestRetry.Configuration()
        val request = HttpRequest { url(server.url()) }
        val retryAfter = HttpResponse.Builder().request(request).code(503).addHeader("Retry-After", "2").build()
        // The expected values fit a 1000 ms base that doubles per attempt. Attempt 1 gives 1000
        // ms. Attempt 3 gives 4000 ms plus 2000 ms from Retry-After, which is 6000 ms. Attempt 6
        // would give 32000 ms but is capped at 30000 ms.
        assertEquals(1000L, config.delayMillis(HttpRequestRetry.DelayContext(request, null, IOException()), 1))
        assertEquals(6000L, config.delayMillis(HttpRequestRetry.DelayContext(request, retryAfter, null), 3))
        assertEquals(30000L, config.delayMillis(HttpRequestRetry.DelayContext(request, null, null), 6))
    }
}
