package games.my.support.internal

import android.view.View

import games.my.support.MGException
import games.my.support.MGSupportErrors

internal class WidgetLoadCallback(private val controller: WidgetController) : Function2<String?, Exception?, Unit> {
    override fun invoke(widget: String?, error: Exception?) {
        if (error == null) {
            controller.fragment?.let {
                // Precondition: whenever the error is null, a non-null widget URL comes with it.
                it.webView.loadUrl(widget!!)
                it.loadingView.setVisibility(View.GONE)
            }
        } else {
            // An error with no message is reported with the cause "unknown".
            val cause = error.message ?: "unknown"
            Logger.log(WidgetControllerTag.tag, WidgetCloseLog(cause))
            controller.fragment?.let {
                it.reportError(
                    MGException(
                        MGSupportErrors.INTERNAL_ERROR.code,
                        cause
                    )
                )
                it.close()
            }
        }
    }
}
