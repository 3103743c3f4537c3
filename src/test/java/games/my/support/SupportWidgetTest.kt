/*
 * Tests the support SDK on its own. setUp starts the support endpoints, clears the singleton and
 * initialises it for user u1 with the test host and isCentrifugeEnabled off. open shows the widget
 * from a fresh game activity with the shared onError callback, checks the started intent and
 * builds MyGamesSupportActivity. webView digs out the screen's WebView so tests can drive its
 * clients directly. The tests cover the user id and lifecycle watcher, the auth URL and close
 * route, page paths, error reporting on the main thread, the file chooser, and download events
 * sent back to the page.
 */
package games.my.support

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import games.my.support.function.Consumer
import games.my.support.internal.LifecycleWatcher2
import games.my.support.internal.LifecycleWatcherHolder
import games.my.support.internal.MGSupportImpl
import games.my.support.internal.MyGamesSupportActivity
import games.my.support.provider.MGWidgetCredentialProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.SupportEndpoints

@RunWith(RobolectricTestRunner::class)
class SupportWidgetTest {
    private lateinit var host: String
    private lateinit var support: MGSupportImpl
    private val errors = mutableListOf<MGException>()
    /**
     * Every error must arrive on the main looper, or the assertion inside the callback fails the
     * test. errors keeps them in arrival order for the index checks below.
     */
    private val onError = Consumer<MGException> {
        assertSame(Looper.getMainLooper(), Looper.myLooper())
        errors.add(it)
    }

    @Before
    fun setUp() {
        host = SupportEndpoints.start()
        MGSupport.instance = null
        // The cast to MGSupportImpl lets tests read internal state such as shown.
        support = MGSupport.getInstance() as MGSupportImpl
        support.initialize(RuntimeEnvironment.getApplication(), "u1", MGSupportParams().also {
            it.host = host
            it.isCentrifugeEnabled = false
        })
    }

    @After
    fun tearDown() = SupportEndpoints.stop()

    /** Shows the widget from a game activity and returns the support screen it started. */
    private fun open(config: MGSupportWidgetConfig?): Activity {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        support.show(game, config, onError)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(MyGamesSupportActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MyGamesSupportActivity::class.java, intent).setup().get()
    }

    private fun webView(screen: Activity): WebView {
        val root = screen.findViewById<android.view.ViewGroup>(android.R.id.content)
        return (root.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as WebView
    }

    /**
     * Polls for up to five seconds, sleeping 10 ms and idling the main looper each round.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun initialiseKeepsTheUserAndTheProviderWatchesActivities() {
        assertTrue(support.isInitialized)
        assertEquals("u1", support.userId)
        support.setUserId("u2")
        assertEquals("u2", support.userId)
        // After the holder is cleared, opening a client for the init provider must leave a watcher
        // in the holder, which the next line requires.
        LifecycleWatcherHolder.instance = null
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.beingame.zc.zombie.shelter.survival.mgsupportinitprovider")!!.close()
        val watcher = LifecycleWatcherHolder.instance!!
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        // A resumed game activity gives the watcher a session and becomes its current activity,
        // and pausing and stopping it clears the session.
        assertNotNull(watcher.session)
        assertSame(game.get(), watcher.currentActivity)
        game.pause().stop()
        assertNull(watcher.session)
    }

    @Test
    fun widgetOpensThePageAtTheAuthUrlAndClosesOnCloseRoute() {
        val screen = open(MGSupportWidgetConfig().also {
            // The space in the code is encoded as + in the query. The ticket page 7 becomes the
            // fragment #/ticket/view/7 after the OS name and version.
            it.authCode = "code 1"
            it.page = MGSupportWidgetPage.makeTicketPath("7")
        })
        val web = webView(screen)
        until { shadowOf(web).lastLoadedUrl != null }
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("$host/widget/auth?code=code+1&os_name=Android&os_version=${android.os.Build.VERSION.RELEASE}#/ticket/view/7", url)
        assertTrue(support.shown)
        // A page start at the loaded URL with #/close appended is the close route: the screen
        // finishes, shown turns false and no error is reported.
        shadowOf(web).webViewClient.onPageStarted(web, "$url#/close", null)
        until { !support.shown }
        assertTrue(screen.isFinishing)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun pagePathsOfPresetsAndFactories() {
        assertEquals("/", MGSupportWidgetPage.HOME.path)
        assertEquals("/ticket/list/", MGSupportWidgetPage.TICKETS_LIST.path)
        assertEquals("/article/42", MGSupportWidgetPage.makeArticlePath("42").path)
        assertEquals("/category/3", MGSupportWidgetPage.makeCategoryPath("3").path)
        // A custom path is kept as given with no leading slash added, while an empty article id is
        // refused with the message checked below.
        assertEquals("custom/x", MGSupportWidgetPage.makeCustomPath("custom/x").path)
        assertEquals("articleId must not be empty",
            runCatching { MGSupportWidgetPage.makeArticlePath("") }.exceptionOrNull()?.message)
    }

    @Test
    fun errorsReachOnErrorOnTheMainThread() {
        // With no config and no registered credential provider, opening reports INTERNAL_ERROR
        // with a message starting "No ".
        open(null)
        until { errors.size == 1 }
        assertEquals(MGSupportErrors.INTERNAL_ERROR.code, errors[0].code)
        assertTrue(errors[0].message!!.startsWith("No "))

        // A provider that answers null produces its own error message, which arrives as the second
        // error.
        support.registerProvider(object : MGWidgetCredentialProvider() {
            override fun onRequested(callback: Consumer<Credential>) = callback.accept(null)
        })
        open(null)
        until { errors.size == 2 }
        assertEquals("Credential provider returned null", errors[1].message)

        val screen = open(MGSupportWidgetConfig().also { it.authCode = "c" })
        val web = webView(screen)
        // A WebView load error is reported as WEB_VIEW_ERROR with the message "description
        // (code)", and it also finishes the screen.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "net::ERR_NAME", "x")
        until { errors.size == 3 }
        assertEquals(MGSupportErrors.WEB_VIEW_ERROR.code, errors[2].code)
        assertEquals("net::ERR_NAME (-2)", errors[2].message)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun fileInputOpensTheChooserAndHandsBackThePickedFilesOrNone() {
        val screen = open(MGSupportWidgetConfig().also { it.authCode = "c" })
        val web = webView(screen)
        val results = mutableListOf<Array<Uri>?>()
        val chrome = shadowOf(web).webChromeClient
        // The chooser is started for a result, and RESULT_OK with a data Uri hands back a
        // one-element array.
        chrome.onShowFileChooser(web, { results.add(it) }, null)
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        assertEquals(listOf(Uri.parse("content://files/1")), results[0]!!.toList())

        chrome.onShowFileChooser(web, { results.add(it) }, null)
        // A cancelled pick still answers the callback, with null, as WebView expects every file
        // chooser callback to receive one answer.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(2, results.size)
        assertNull(results[1])
    }

    @Test
    fun downloadReportsStartAndSuccessToThePage() {
        val screen = open(MGSupportWidgetConfig().also { it.authCode = "c" })
        val web = webView(screen)
        until { shadowOf(web).lastLoadedUrl != null }
        // The attachment id 42 comes from the last path segment of the download URL. It is
        // reported to the page as a start event through dispatchMrgsEvent.
        shadowOf(web).downloadListener.onDownloadStart("$host/widget/files/42", "ua", null, "text/plain", 12)
        until { shadowOf(web).lastLoadedUrl.startsWith("javascript:") }
        assertEquals("javascript:dispatchMrgsEvent('file_download', {\"type\": \"start\", \"attachment_id\": 42})",
            shadowOf(web).lastLoadedUrl)

        val manager = screen.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Request 0 is marked successful and a completion broadcast for id 0 is sent, which makes
        // the widget report success for the same attachment.
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        screen.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        until { "success" in shadowOf(web).lastLoadedUrl }
        assertEquals("javascript:dispatchMrgsEvent('file_download', {\"type\": \"success\", \"attachment_id\": 42})",
            shadowOf(web).lastLoadedUrl)
        assertFalse(errors.any())
    }
}
