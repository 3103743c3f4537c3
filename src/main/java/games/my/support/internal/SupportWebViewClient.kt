/*
 * Links the support widget's WebView to its fragment. A page URL containing "#/close" closes the
 * fragment when that page starts or finishes loading, load errors are passed to the fragment as
 * WEB_VIEW_ERROR exceptions, and SSL errors are logged before the default WebViewClient handling
 * runs.
 */
package games.my.support.internal

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import games.my.support.MGException
import games.my.support.MGSupportErrors
import games.my.support.internal.ui.support.v2.SupportWidgetFragment

class SupportWebViewClient(private val fragment: SupportWidgetFragment) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: String
    ): Boolean {
        // Returning false lets the WebView load every URL itself, with no interception.
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The same check runs on page start as well, so a close URL is acted on at whichever
        // callback comes first. The isDetached guard skips fragments that are no longer attached.
        if (url?.contains("#/close") == true && !fragment.isDetached) {
            fragment.close()
        }
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url?.contains("#/close") == true && !fragment.isDetached) {
            fragment.close()
        }
        super.onPageStarted(view, url, favicon)
    }


    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // For example, description "Timeout" with code 5 gives "Timeout (5)"; a null description
        // gives "null (5)".
        val error = "$description ($errorCode)"
        this.fragment.onWebViewError(MGException(MGSupportErrors.WEB_VIEW_ERROR.code, error))
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError
    ) {
        Logger.logError("MyGamesSupportWebViewClient") {
            "#onReceivedSslError: $error"
        }
        // The error is logged first, and then the default WebViewClient handling decides the
        // outcome.
        super.onReceivedSslError(view, handler, error)
    }
}
