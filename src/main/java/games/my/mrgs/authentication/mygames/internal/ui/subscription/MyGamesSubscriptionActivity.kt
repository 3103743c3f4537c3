/*
 * Shows a web page in a WebView and passes its events back to the caller through a ResultReceiver
 * carried in the start intent. The companion start method packs the URL into a bundle, and adds a
 * main-looper CallbackReceiver when a callback is given. onCreate unpacks that bundle. Calls the
 * page makes on the "MRGS" JavaScript bridge are posted to the UI thread and turned into result
 * codes. The page's close call, the toolbar up button and back all check one atomic flag, so each
 * activity instance sends at most one close code.
 */
package games.my.mrgs.authentication.mygames.internal.ui.subscription

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.R
import games.my.mrgs.authentication.internal.utils.LogcatWebChromeClient
import games.my.mrgs.internal.utils.EdgeToEdge
import games.my.mrgs.internal.utils.SystemBarStyle
import games.my.mrgs.internal.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

class MyGamesSubscriptionActivity : AppCompatActivity(R.layout.mrgs_activty_my_games_subscription) {

  /**
   * Set by whichever close path runs first, so the closed and closed-by-user codes exclude each
   * other.
   */
  private val isSendWindowCloseEvent = AtomicBoolean(false)
  /**
   * Stays null when start was called without a callback, and then every send is skipped.
   */
  private var receiver: ResultReceiver? = null

  private lateinit var webView: WebView

  override fun onCreate(savedInstanceState: Bundle?) {
    val barStyle = SystemBarStyle.dark(EdgeToEdge.getDefaultDarkScrim())
    EdgeToEdge.enable(this, barStyle)
    super.onCreate(savedInstanceState)
    // Finishes before the receiver is read, so the caller gets no close event in this case.
    if (!MRGService.getInstance().isInitialized) {
      Log.d("MRGService", "MRGSMyGamesSubscriptionActivity closed, cause: MRGService is not initialized")
      finish()
      return
    }

    val extras = intent.getBundleExtra(EXTRA_DATA)
    val url = extras?.getString(EXTRA_URL)
    // A missing or empty URL also finishes without notifying the caller.
    if (url.isNullOrEmpty()) {
      MRGSLog.error("MRGSMyGamesSubscriptionActivity couldn't start Activity, cause: url cannot be null or empty")
      finish()
      return
    }

    // The bundle is non-null here because a null bundle gives a null URL and returns above.
    receiver = BundleCompat.getParcelable(extras!!, EXTRA_RECEIVER, ResultReceiver::class.java)

    webView = findViewById(R.id.web_view)
    setUpToolbar()
    setUpWebView()
    webView.loadUrl(url)
  }

  override fun onSupportNavigateUp(): Boolean {
    dismissByUser()
    return true
  }

  override fun onBackPressed() {
    // If super has already begun finishing, the isFinishing check in dismissByUser skips a second
    // finish but still sends the code.
    super.onBackPressed()
    dismissByUser()
  }

  @MainThread
  fun onContinuePressed() {
    // Can fire any number of times, and neither closes the activity nor sets the close flag.
    receiver?.send(RESULT_CONTINUE_PRESSED, null)
  }

  @MainThread
  fun dismiss() {
    // getAndSet returns the old value, so only the first close path sends. For example, if the
    // page closes and back is then pressed, only 101 is sent.
    if (isSendWindowCloseEvent.getAndSet(true) == false) {
      receiver?.send(RESULT_ACTIVITY_CLOSED, null)
    }
    if (!isFinishing) {
      finish()
    }
  }

  private fun dismissByUser() {
    if (isSendWindowCloseEvent.getAndSet(true) == false) {
      receiver?.send(RESULT_ACTIVITY_CLOSED_BY_USER, null)
    }
    if (!isFinishing) {
      finish()
    }
  }

  private fun setUpToolbar() {
    title = ""
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun setUpWebView() {
    CookieManager.getInstance().apply {
      setAcceptCookie(true)
      acceptCookie()
      acceptThirdPartyCookies(webView)
    }
    webView.apply {
      isVerticalScrollBarEnabled = true
      isHorizontalScrollBarEnabled = false
      webChromeClient = LogcatWebChromeClient(TAG)
      // The page calls MRGS.onContinuePressed() and MRGS.closeWindow(). The method references are
      // bound to this activity instance.
      addJavascriptInterface(JSInterface(::onContinuePressed, ::dismiss), "MRGS")
      settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
      }
    }
  }

  /**
   * Each callback here matches one result code that CallbackReceiver dispatches.
   */
  interface OnSubscriptionEvent {
    fun onContinuePressed()
    fun onClosed()
    fun onClosedByUser()
  }

  private class JSInterface(private val onContinuePressed: () -> Unit, private val onClose: () -> Unit) {
    @JavascriptInterface
    fun onContinuePressed() {
      // JavaScript interface methods run on a WebView background thread, so each one hops to the
      // UI thread before calling into the @MainThread activity methods.
      ThreadUtils.runOnUiThread {
        MRGSLog.d("MRGSMyGamesAuth [JS] onContinuePressed")
        onContinuePressed.invoke()
      }
    }

    @JavascriptInterface
    fun closeWindow() {
      ThreadUtils.runOnUiThread {
        MRGSLog.d("MRGSMyGamesAuth [JS] closeWindow")
        onClose.invoke()
      }
    }
  }

  /**
   * The main-looper Handler makes onReceiveResult, and with it every callback, run on the main
   * thread.
   */
  private class CallbackReceiver(private val callback: OnSubscriptionEvent) : ResultReceiver(Handler(Looper.getMainLooper())) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
      when (resultCode) {
        RESULT_CONTINUE_PRESSED -> callback.onContinuePressed()
        RESULT_ACTIVITY_CLOSED -> callback.onClosed()
        RESULT_ACTIVITY_CLOSED_BY_USER -> callback.onClosedByUser()
        else -> MRGSLog.error("MRGSMyGamesAuth unknown result code: $resultCode")
      }
    }
  }

  companion object {
    @JvmStatic
    fun start(context: Context, url: String, event: OnSubscriptionEvent? = null) {
      val extras = Bundle().apply {
        putString(EXTRA_URL, url)
        // Without an event, the bundle holds no receiver, and the activity sends nothing.
        event?.let { putParcelable(EXTRA_RECEIVER, CallbackReceiver(it)) }
      }
      Intent(context, MyGamesSubscriptionActivity::class.java)
        .apply { putExtra(EXTRA_DATA, extras) }
        .also { context.startActivity(it) }
    }
  }
}
