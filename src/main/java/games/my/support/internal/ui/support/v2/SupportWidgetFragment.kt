package games.my.support.internal.ui.support.v2

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import games.my.support.MGException
import games.my.support.MGSupport
import games.my.support.MGSupportWidgetConfig
import games.my.support.internal.DownloadCompleteReceiver
import games.my.support.internal.DownloadStartReceiver
import games.my.support.internal.SupportWebViewClient
import games.my.support.internal.WidgetAuthHandler
import games.my.support.internal.WidgetController
import games.my.support.internal.WidgetLoadCallback

/**
 * The support widget: a WebView showing the auth URL for the configured page, with a loading view
 * until the URL is known. It reports to resultReceiver once: an error (error.message, error.code),
 * or an empty result when it closes normally.
 */
class SupportWidgetFragment : Fragment() {
    internal var controller: WidgetController? = null
    lateinit var resultReceiver: ResultReceiver
    lateinit var webView: WebView
    lateinit var loadingView: View

    private val chromeClient = UploadFileChromeClient(this)
    private val startReceiver = DownloadStartReceiver(this)
    private val completeReceiver = DownloadCompleteReceiver(this)
    private var resultSent = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = SupportWebViewClient(this@SupportWidgetFragment)
            webChromeClient = chromeClient
            setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
                download(url, userAgent, contentDisposition, mimeType)
            }
        }
        loadingView = ProgressBar(context)
        return FrameLayout(context).apply {
            addView(webView)
            addView(loadingView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        ContextCompat.registerReceiver(context, startReceiver, IntentFilter(ACTION_DOWNLOAD_START), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(context, completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val config = args.getParcelable<MGSupportWidgetConfig>(ARG_CONFIG) ?: MGSupportWidgetConfig()
        @Suppress("DEPRECATION")
        val receiver = args.getParcelable<ResultReceiver>(ARG_RECEIVER) ?: ResultReceiver(null)
        val support = MGSupport.getInstance() as games.my.support.internal.MGSupportImpl
        val repository = WidgetAuthHandler(support.apiLazy.value, config, support.widgetProvider)
        val controller = WidgetController(this, config, repository, receiver)
        repository.requestUrl(WidgetLoadCallback(controller))
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(startReceiver)
        requireContext().unregisterReceiver(completeReceiver)
        controller?.fragment = null
        webView.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Leaving by the back key also counts as a normal close.
        if (activity?.isFinishing != false) sendResult(null)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        chromeClient.onActivityResult(requestCode, resultCode, data)
    }

    fun reportError(error: MGException) = sendResult(error)

    fun onWebViewError(error: MGException) {
        reportError(error)
        close()
    }

    fun close() {
        sendResult(null)
        activity?.finish()
    }

    private fun sendResult(error: MGException?) {
        if (resultSent || !::resultReceiver.isInitialized) return
        resultSent = true
        val data = if (error == null) Bundle() else bundleOf("error.message" to error.message, "error.code" to error.code)
        resultReceiver.send(0, data)
    }

    /** Hands the attachment to the DownloadManager; the URL's last path segment is its id. */
    private fun download(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        val context = requireContext()
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
            .setMimeType(mimeType)
            .addRequestHeader("User-Agent", userAgent)
            .setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        context.sendBroadcast(Intent(ACTION_DOWNLOAD_START).setPackage(context.packageName).putExtra("file_id", uri.lastPathSegment))
    }

    companion object {
        const val ACTION_DOWNLOAD_START = "games.my.support.action.DOWNLOAD_START"
        private const val ARG_CONFIG = "config"
        private const val ARG_RECEIVER = "receiver"

        internal fun newInstance(config: MGSupportWidgetConfig, receiver: ResultReceiver?) = SupportWidgetFragment().apply {
            arguments = bundleOf(ARG_CONFIG to config, ARG_RECEIVER to receiver)
        }
    }
}
