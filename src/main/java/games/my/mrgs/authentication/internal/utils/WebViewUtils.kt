package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.webkit.CookieManager

/** False when the system WebView is missing or being updated, which makes WebView classes throw. */
internal fun Context.isWebViewAvailable(): Boolean = try {
    CookieManager.getInstance()
    true
} catch (e: Exception) {
    false
}
