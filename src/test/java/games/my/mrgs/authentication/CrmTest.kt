/*
 * Tests the CRM subscription flows against the StandinServer started before each test: the
 * subscription url, the subscription list and its listener, subscribing through the Telegram link
 * and the e-mail page, parsing and errors of CrmServerApiImpl, retries of the deep-link request
 * and SubscriptionWatcher polling. The server's crm/confirm path is visited to mark a user
 * subscribed, as following the page's link would. Watches are kept as one JSON array in user
 * defaults, which the tests read to see that a watch has started.
 */
package games.my.mrgs.authentication

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMNetwork.MY_GAMES_EMAIL
import games.my.mrgs.authentication.crm.MRGSCRMNetwork.TELEGRAM
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.authentication.crm.internal.Subscription
import games.my.mrgs.authentication.crm.internal.SubscriptionWatcher
import games.my.mrgs.authentication.crm.internal.api.CrmServerApi
import games.my.mrgs.authentication.crm.internal.api.CrmServerApiImpl
import games.my.mrgs.authentication.crm.internal.api.NetworkSubscription
import games.my.mrgs.authentication.crm.internal.api.SocialDeepLinkRequest
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
class CrmTest {
    /**
     * Started with the SDK before each test and stopped after it.
     */
    private lateinit var server: StandinServer

    @Before
    fun setUp() {
        server = AuthTests.startSdk()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Builds the params for a network and user, waits for the callback and returns url and error
     * as a pair; the callback checks it runs on the main thread.
     */
    private fun requestUrl(network: games.my.mrgs.authentication.crm.MRGSCRMNetwork, userId: String): Pair<String?, MRGSError?> {
        var result: Pair<String?, MRGSError?>? = null
        MRGSCRM.getInstance().requestSubscriptionUrl(
            MRGSCRM.SubscriptionUrlParams.newBuilder(network).setUserId(userId).build()
        ) { url, error ->
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            result = url to error
        }
        AuthTests.await { result != null }
        return result!!
    }

    /**
     * The stored watch list, or an empty JSON array when nothing has been saved.
     */
    private fun watches(): String = MRGS.getUserDefaults("games.my.mrgs.auth.crm.subscription_watches", "[]")!!

    @Test
    fun subscriptionUrlComesFromTheServerOnTheMainThreadAndStartsAWatch() {
        val (url, error) = requestUrl(TELEGRAM, "url-user")
        assertNull(error)
        // The url is built from this server's base url with the network as type and the user id.
        assertEquals(server.url() + "crm/telegram/?type=telegram&userId=url-user", url)
        // Polled: watchers left running by earlier tests write the same key.
        AuthTests.await {
            val array = JSONArray(watches())
            (0 until array.length()).map { array.getJSONObject(it) }
                .any { it.getString("userId") == "url-user" && it.getString("network") == "TELEGRAM" }
        }
    }

    @Test
    fun isSubscribedListsSubscribedNetworksAndTheListenerHearsANewSubscription() {
        // Confirms the telegram subscription on the server first, so isSubscribed has something to
        // report.
        AuthTests.visit(server, "crm/confirm/?type=telegram&userId=status-user")
        var list: List<MRGSCRMSubscription>? = null
        MRGSCRM.getInstance().isSubscribed("status-user") { subscriptions, _ -> list = subscriptions }
        AuthTests.await { list != null }
        // The server also lists e-mail, with subscribedAt 0.
        assertEquals(listOf(TELEGRAM), list!!.map { it.network })

        val heard = CopyOnWriteArrayList<MRGSCRMSubscription>()
        // The listener is set before the url request, whose watch is expected to notice the
        // confirmation and call it.
        MRGSCRM.getInstance().setOnSubscribedListener { heard.addAll(it) }
        requestUrl(TELEGRAM, "listener-user")
        AuthTests.visit(server, "crm/confirm/?type=telegram&userId=listener-user")
        // Fifteen seconds, because the watch learns of the confirmation only when it next polls
        // the server.
        AuthTests.await(15) { heard.isNotEmpty() }
        assertEquals(listOf(TELEGRAM), heard.map { it.network })
    }

    @Test
    fun subscribeOpensTheTelegramLinkAndTheEmailPageWhoseButtonsReachTheCallbacks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Unit stands for 'not called yet', so a callback with null can be told apart from no
        // callback.
        var telegram: Any? = Unit
        MRGSCRM.getInstance().subscribe(activity, MRGSCRM.SubscribeParams.newBuilder(TELEGRAM).setUserId("sub-user").build()) {
            telegram = it
        }
        AuthTests.await { telegram != Unit }
        assertNull(telegram)
        // Skips other started activities until the VIEW intent carrying the telegram link.
        val link = AuthTests.nextStarted(activity) { it.action == Intent.ACTION_VIEW }
        assertTrue(link.dataString!!.startsWith(server.url() + "crm/telegram/"))

        var email: Any? = Unit
        MRGSCRM.getInstance().subscribe(
            activity, MRGSCRM.SubscribeParams.newBuilder(MY_GAMES_EMAIL).setUserId("sub-user").setEmail("a@b.c").build()
        ) { email = it }
        val pageIntent = AuthTests.nextStarted(activity, AuthTests::isPage)
        // Robolectric only records started intents, so the page activity is built from the intent
        // the SDK started.
        val page = Robolectric.buildActivity(MyGamesSubscriptionActivity::class.java, pageIntent).setup().get()
        val webView = shadowOf(page.findViewById<WebView>(R.id.web_view))
        assertTrue(webView.lastLoadedUrl.startsWith(server.url() + "subscription/?type=email&userId=sub-user"))

        val bridge = webView.getJavascriptInterface("MRGS")
        // The bridge's methods are called by reflection as the page's script would call them;
        // isAccessible lets non-public methods be invoked.
        bridge.javaClass.getDeclaredMethod("onContinuePressed").apply { isAccessible = true }.invoke(bridge)
        // Continue starts the e-mail watch.
        AuthTests.await { watches().contains("MY_GAMES_EMAIL") }
        bridge.javaClass.getDeclaredMethod("closeWindow").apply { isAccessible = true }.invoke(bridge)
        AuthTests.await { email != Unit }
        assertNull(email)
        // Closing the window from the page finishes the activity and calls the subscribe callback
        // with null.
        assertTrue(page.isFinishing)
    }

    @Test
    fun subscriptionListSkipsUnknownAndMalformedEntriesAndErrorsCarryTheServerText(): Unit = runBlocking {
        // Of the four entries, fax is an unknown type and 7 is not an object, so both are skipped;
        // the e-mail entry without subscribedAt is kept with 0.
        StandinServer.register("/v2/subscriptions/get/") {
            StandinServer.Response.json(200, """{"response":[{"type":"telegram","subscribedAt":5},{"type":"fax","subscribedAt":9},7,{"type":"email"}]}""")
        }
        // Built directly on the SDK's host, so the response parsing is tested without MRGSCRM
        // around it.
        val api = CrmServerApiImpl("1000", (MRGService.getInstance() as MRGServiceImpl).host)
        assertEquals(
            listOf(NetworkSubscription(TELEGRAM, 5), NetworkSubscription(MY_GAMES_EMAIL, 0)),
            api.getSubscriptions("u", "en")
        )
        StandinServer.register("/v2/subscriptions/get/") { StandinServer.Response.json(403, """{"error":"banned"}""") }
        // A 403 comes back as MRGSHttpException with the status code and the server's error text
        // as its message.
        val e = assertThrows(MRGSHttpException::class.java) { runBlocking { api.getSubscriptions("u", "en") } }
        assertEquals(403, e.code)
        assertEquals("banned", e.message)
    }

    @Test
    fun deepLinkRequestIsRetriedOnServerErrors() {
        val calls = AtomicInteger()
        StandinServer.register("/subscriptions/social/deepLink/") {
            // The first two calls answer 503 and the third succeeds; getting the url back with
            // three calls counted shows two retries.
            if (calls.incrementAndGet() < 3) {
                StandinServer.Response.json(503, """{"error":"busy"}""")
            } else {
                StandinServer.Response.json(200, """{"response":{"url":"https://t.example/x","expiresAt":0,"subscribed":true}}""")
            }
        }
        assertEquals("https://t.example/x" to null, requestUrl(TELEGRAM, "retry-user"))
        assertEquals(3, calls.get())
    }

    @Test
    fun watcherAsksOncePerUserAndReportsEachNetworkOfAUserOnce(): Unit = runBlocking {
        val asked = CopyOnWriteArrayList<String>()
        // Records each user asked and always answers TELEGRAM at 100 and MY_GAMES_EMAIL at 0;
        // createSocialDeepLink would throw, so the watcher must not call it.
        val api = object : CrmServerApi {
            override suspend fun getSubscriptions(userId: String, lang: String, sezamUserId: String?): List<NetworkSubscription> {
                asked += userId
                return listOf(NetworkSubscription(TELEGRAM, 100), NetworkSubscription(MY_GAMES_EMAIL, 0))
            }

            override suspend fun createSocialDeepLink(request: SocialDeepLinkRequest) = error("unused")
        }
        val heard = CopyOnWriteArrayList<List<MRGSCRMSubscription>>()
        // Language "en" and a null third value; the last lambda collects each batch the watcher
        // reports.
        val watcher = SubscriptionWatcher(api, { "en" }, { null }) { heard += it }
        watcher.addWatch(TELEGRAM, "a")
        // A duplicate watch for the same network and user must not make the watcher ask twice.
        watcher.addWatch(TELEGRAM, "a")
        watcher.addWatch(MY_GAMES_EMAIL, "a")
        watcher.addWatch(TELEGRAM, "b")
        // One poll (after 5 s); the e-mail watch of "a" keeps the loop running.
        withTimeoutOrNull(8000) { watcher.run() }
        // Each user is asked once per poll: "a" has two watched networks but appears once.
        assertEquals(listOf("a", "b"), asked)
        // Only TELEGRAM at 100 is reported, once per user; the e-mail entry at 0 is not a
        // subscription, so that watch stays open and run lasts until the timeout.
        assertEquals(listOf(listOf(Subscription(TELEGRAM, 100)), listOf(Subscription(TELEGRAM, 100))), heard)
    }
}
