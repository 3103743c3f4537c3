/*
 * Checks that the MRGS support module starts the support SDK for the current MRGS user. setUp
 * starts the support endpoints, clears the support singleton, sets user u7 with three unread
 * tickets and runs the module's init with a settings section naming the host, so each test sees a
 * freshly initialised support instance. The tests follow the unread count as the server changes it
 * and open the widget with an auth code fetched for the user. They also check that SDK params take
 * precedence over the settings section.
 */
package games.my.mrgs.support

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.support.internal.MRGSMyGamesSupportModule
import games.my.mrgs.support.internal.utils.findMyGamesSupportParams
import games.my.support.MGSupport
import games.my.support.internal.MyGamesSupportActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer
import standin.server.SupportEndpoints

@RunWith(RobolectricTestRunner::class)
class MRGSSupportModuleTest {
    private lateinit var host: String

    @Before
    fun setUp() {
        host = SupportEndpoints.start()
        // Clearing the singleton makes init build a new support instance instead of keeping one
        // from an earlier test.
        MGSupport.instance = null
        MRGSUsers.getInstance().setUserId("u7")
        // The unread count is set on the server before init, so the first count the support
        // instance fetches is 3.
        SupportEndpoints.setUnread("u7", 3)
        val service = MRGService.getInstance() as MRGServiceImpl
        assertTrue(service.modules.any { it.name == "MRGSMyGamesSupport" })
        val settings = mapOf("MyGamesSupport" to JSONObject().put("host", "http://127.0.0.1:18981/"))
        // params!! requires the service to already hold its params; init must return true for
        // setUp to pass, and the host comes from this settings section because no SDK params are
        // given.
        assertTrue(MRGSMyGamesSupportModule().init(service, service.params!!, emptyMap(), settings))
    }

    @After
    fun tearDown() {
        // Both user ids are cleared so the next test's setUp starts from no user on either side.
        MRGSUsers.getInstance().setUserId(null)
        MGSupport.getInstance().setUserId(null)
        SupportEndpoints.stop()
    }

    /**
     * Polls for up to 10 seconds, sleeping 20 ms and idling the main looper each round, since
     * callbacks posted to the main thread run only when the Robolectric looper is idled.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun moduleStartsSupportForTheMrgsUserWithCredentialsFromTheServer() {
        val support = MGSupport.getInstance()
        assertTrue(support.isInitialized)
        assertEquals("u7", support.userId)
        // An unread count of 3 and exactly one subscription for u7 show the module fetched
        // credentials and subscribed for that user. Raising the server value to 4 then shows later
        // changes also reach the instance.
        until { support.unreadTicketsCount == 3 && SupportEndpoints.subscribed("u7") == 1 }
        assertTrue("POST /support/auth/1000" in StandinServer.requests())
        SupportEndpoints.setUnread("u7", 4)
        until { support.unreadTicketsCount == 4 }
    }

    @Test
    fun widgetOpensWithTheAuthCodeFetchedForTheUser() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        MRGSMyGamesSupport.getInstance().showWidget(game, MRGSMyGamesSupportWidgetConfig.newInstance().also {
            it.theme = MRGSMyGamesSupport.WidgetTheme.DARK
            it.language = "de"
        })
        val screen = Robolectric.buildActivity(MyGamesSupportActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // The WebView is taken as the first child of the content view's first child, so this
        // lookup depends on the support screen's view layout.
        val web = (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        until { shadowOf(web).lastLoadedUrl != null }
        // The code the server issues for the user starts with o-, and the URL ends with the home
        // route #/ since the config sets no page.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith("$host/widget/auth?code=o-"))
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("#/"))
    }

    @Test
    fun sdkParamsWinOverTheSettingsSection() {
        val sdk = MRGSMyGamesSupportParams().also { it.host = "http://127.0.0.1:1/" }
        val settings = mapOf("MyGamesSupport" to JSONObject().put("host", "http://127.0.0.1:2/"))
        val sdkParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams> = mapOf(MRGSMyGamesSupportParams::class.java to sdk)
        // SDK params are used when both sources are present. The settings section is used only
        // when no SDK params are given, and a section without a host yields null.
        assertEquals("http://127.0.0.1:1/", findMyGamesSupportParams(sdkParams, settings)!!.host)
        assertEquals("http://127.0.0.1:2/", findMyGamesSupportParams(emptyMap(), settings)!!.host)
        assertNull(findMyGamesSupportParams(emptyMap(), mapOf("MyGamesSupport" to JSONObject())))
    }
}
