/*
 * Covers the MRGSMyGames hub and e-mail subscription paths against StandinServer, with app user id
 * 42 set before each test. openHub must produce a signed url, and a hub page stored in shared
 * preferences must open once. MarketLoginActivity must handle deep links of the hub scheme, either
 * storing the page and launching the game or forwarding a uri. An e-mail subscription confirmed
 * through the page must sign the account in with its session token.
 */
package games.my.mrgs.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSUsers
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.authentication.mygames.internal.MarketLoginActivity
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity
import games.my.mrgs.internal.MRGSDefine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
class MyGamesTest {
    private lateinit var server: StandinServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val scheme = "com.beingame.zc.zombie.shelter.survival://hub"

    @Before
    fun setUp() {
        server = AuthTests.startSdk()
        MRGSUsers.getInstance().setUserId("42")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The next ACTION_VIEW intent started from the application, skipping any other started
     * activity.
     */
    private fun nextOpened(): Intent = AuthTests.nextStarted(app) { it.action == Intent.ACTION_VIEW }

    @Test
    fun hubOpensItsSignedUrlAndAStoredPageOpensOnce() {
        // Opens the news page with slug update for user mg-7, token tok and placement menu; its
        // path is expected as content=news&news_slug=update, url-encoded.
        AuthTests.myGames().openHub(MRGSMyGamesHubPage.newsPage("update"), MRGSUser("mg-7"), MRGSAccessToken("tok", 0), "menu", null)
        val url = nextOpened().dataString!!
        assertTrue(url.startsWith(server.url() + "pub/mygamesHub.php?"))
        // The signed query is everything between ? and the last &hash=.
        val query = url.substringAfter('?').substringBeforeLast("&hash=")
        val pairs = query.split('&')
        // Signed in reverse key order; only path and placement are encoded.
        assertEquals(pairs.map { it.substringBefore('=') }.sortedDescending(), pairs.map { it.substringBefore('=') })
        assertTrue(pairs.containsAll(listOf("userId=42", "platform=Android", "placement=menu", "path=content%3Dnews%26news_slug%3Dupdate",
            "mygamesUserId=mg-7", "mygamesAccessToken=tok", "appId=1000")))
        // The hash is the md5 of the query, the value returned by show_encript_string and the app
        // secret, joined by &.
        val secret = MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT)
        assertEquals(MRGS.md5("$query&$secret&${MRGSApplication.getInstance().appSecret}"), url.substringAfterLast("&hash="))

        val prefs = app.getSharedPreferences("openHubSharedPreferences", Context.MODE_PRIVATE)
        // commit writes the preference synchronously, so hasPendingOpenPage sees it at once.
        prefs.edit().putString("openHubUri", "$scheme?content=gifts&additional=product_id%3D7").commit()
        assertTrue(AuthTests.myGames().hasPendingOpenPage())
        // The stored uri's content and additional values become the path, gifts plus product_id=7
        // giving content%3Dgifts%26product_id%3D7; opening it clears the stored page.
        AuthTests.myGames().checkExistOpenPage(null, null)
        assertTrue(nextOpened().dataString!!.contains("&path=content%3Dgifts%26product_id%3D7&"))
        assertFalse(AuthTests.myGames().hasPendingOpenPage())
    }

    @Test
    fun deepLinkStoresTheHubPageAndLaunchesTheGameOrForwardsAUriWithTheUser() {
        val data = "$scheme?content=news"
        // Only create() is run, so the deep link is expected to be handled in onCreate.
        val login = Robolectric.buildActivity(MarketLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(data))).create().get()
        assertEquals(data, app.getSharedPreferences("openHubSharedPreferences", Context.MODE_PRIVATE).getString("openHubUri", null))
        // A launcher intent for this package shows the game was started, and the activity finishes
        // itself.
        val launched = AuthTests.nextStarted(login) { it.hasCategory(Intent.CATEGORY_LAUNCHER) }
        assertEquals(app.packageName, launched.component!!.packageName)
        assertTrue(login.isFinishing)

        // A uri on the auth host gets the app user id appended as userId.
        val accountPage = "https://${AuthTests.myGames().authHost}/page"
        val forward = Intent(Intent.ACTION_VIEW, Uri.parse("$scheme?uri=" + Uri.encode(accountPage)))
        val redirect = Robolectric.buildActivity(MarketLoginActivity::class.java, forward).create().get()
        assertEquals("$accountPage?userId=42", AuthTests.nextStarted(redirect) { it.action == Intent.ACTION_VIEW }.dataString)
        // Another site is opened without the user id.
        val away = Intent(Intent.ACTION_VIEW, Uri.parse("$scheme?uri=" + Uri.encode("https://example.org/page")))
        val elsewhere = Robolectric.buildActivity(MarketLoginActivity::class.java, away).create().get()
        assertEquals("https://example.org/page", AuthTests.nextStarted(elsewhere) { it.action == Intent.ACTION_VIEW }.dataString)
    }

    @Test
    fun emailSubscriptionThroughTheHubSignsTheAccountInWithTheSessionToken() {
        val myGames = MRGSMyGames.getInstance() as MyGamesWrapper
        // Clears the current user, so a signed-in user at the end can only come from the
        // subscription.
        myGames.currentUser = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val errors = mutableListOf<MRGSError>()
        AuthTests.myGames().subscribe(activity, "p@q.r") { errors += it }
        val pageIntent = AuthTests.nextStarted(activity, AuthTests::isPage)
        val page = Robolectric.buildActivity(MyGamesSubscriptionActivity::class.java, pageIntent).setup().get()
        val webView = shadowOf(page.findViewById<WebView>(R.id.web_view))
        val url = Uri.parse(webView.lastLoadedUrl)
        assertEquals("p@q.r", url.getQueryParameter("email"))

        var subscribed: Boolean? = null
        AuthTests.myGames().isSubscribed { value, _ -> subscribed = value }
        AuthTests.await { subscribed != null }
        // Before the page is confirmed the user is not subscribed.
        assertFalse(subscribed!!)

        // The user presses Continue on the page, which confirms on the server, then closes it.
        val bridge = webView.getJavascriptInterface("MRGS")
        bridge.javaClass.getDeclaredMethod("onContinuePressed").apply { isAccessible = true }.invoke(bridge)
        // Visits the confirm path with the page url's own query, as following the confirm link
        // would.
        AuthTests.visit(server, "crm/confirm/?" + url.encodedQuery)
        bridge.javaClass.getDeclaredMethod("closeWindow").apply { isAccessible = true }.invoke(bridge)

        subscribed = null
        AuthTests.myGames().isSubscribed { value, _ -> subscribed = value }
        AuthTests.await { subscribed != null }
        assertTrue(subscribed!!)

        // The sign-in runs in the background after the page closes, so up to 15 s are allowed.
        AuthTests.await(15) { myGames.currentUser != null }
        assertEquals("mg-42", myGames.currentUser!!.userId)
        // The session token under this user-defaults key is expected to be gone once used to sign
        // in.
        assertNull(MRGS.getUserDefaults("games.my.mrgs.auth.mygames.session_token", null))
        assertTrue(errors.isEmpty())
    }
}
