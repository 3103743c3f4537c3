/*
 * WebChromeClient that writes every JavaScript console message, with its level, to the debug log
 * under the given tag, then returns the default handling's result.
 */
package games.my.mrgs.authentication.internal.utils

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import games.my.mrgs.MRGSLog

internal class LogcatWebChromeClient(private val tag: String) : WebChromeClient() {
    override fun onConsoleMessage(msg: ConsoleMessage): Boolean {
        MRGSLog.d("$tag onConsoleMessage: ${msg.messageLevel()} - ${msg.message()}")
        return super.onConsoleMessage(msg)
    }
}
