/*
 * Tests the decision whether to show the UMP consent flow, and the consent helpers for an
 * analytics library absent from the test classpath. shouldInitializeUmp sends the stored GDPR hash
 * to the check endpoint when no compliance answer is cached. It uses a cached answer without
 * asking the server, and it returns true when the server cannot be reached.
 */
package games.my.mrgs.ump

import games.my.mrgs.didomi.internal.isFirebaseAnalyticsLibAvailable
import games.my.mrgs.didomi.internal.setFirebaseAnalyticsCollectionEnabled
import games.my.mrgs.didomi.internal.setFirebaseAnalyticsConsent
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.api.RestClient

import games.my.mrgs.ump.internal.api.Api
import games.my.mrgs.ump.internal.api.shouldInitializeUmp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandinServer

/** The UMP server check and the Didomi-to-Firebase consent helpers. */
@RunWith(RobolectricTestRunner::class)
class UmpCheckTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun umpIsShownUnlessTheCachedOrServerAnswerSaysNo() {
        val server = StandinServer.start()
        try {
            val api = Api(MRGSHost(server.url()), TransferManager.getClient())
            var hash: String? = null
            // The handler records the gdprHash query parameter, so the test can tell whether the
            // server was asked and with which hash.
            StandinServer.register("/pub/checkUmp.php") { request ->
                hash = request.query["gdprHash"]
                StandinServer.Response.json(200, "{\"response\":{\"showUmp\":0}}")
            }
            MRGSIDCache.setGDPRHash("h1")
            assertFalse(runBlocking { api.shouldInitializeUmp(app) })
            assertEquals("h1", hash)

            // A cached compliance answer with showUmp 1 is used without a request, so hash stays
            // null and the result is true.
            app.getSharedPreferences("mrgsgdpr", 0).edit().putString("latest_compliance", "{\"showUmp\":1}").commit()
            hash = null
            assertTrue(runBlocking { api.shouldInitializeUmp(app) })
            assertEquals(null, hash)
        } finally {
            server.stop()
        }
        // With the cache cleared and a client aimed at port 1, where nothing listens, the failed
        // request still yields true.
        app.getSharedPreferences("mrgsgdpr", 0).edit().clear().commit()
        assertTrue(runBlocking { Api(MRGSHost("http://127.0.0.1:1/"), RestClient.Builder().build()).shouldInitializeUmp(app) })
    }

    @Test
    fun firebaseConsentHelpersDoNothingWithoutFirebase() {
        // Without the library each helper must return without throwing; reaching the end of the
        // test is the check.
        assertFalse(isFirebaseAnalyticsLibAvailable)
        setFirebaseAnalyticsConsent(app, analyticsConsent = true, adConsent = false)
        setFirebaseAnalyticsCollectionEnabled(app, true)
    }
}
