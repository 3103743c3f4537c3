/*
 * Base edge-to-edge setup, used below API 28 and extended by the newer levels. setUp turns off
 * decor fitting so content is laid out under the bars, colours each bar with its style's scrim,
 * and chooses the icon tone from isDark.
 */
package games.my.mrgs.internal.utils

import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

internal open class EdgeToEdgeApi26 {
    open fun setUp(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.scrim
        window.navigationBarColor = navigationBarStyle.scrim
        WindowInsetsControllerCompat(window, view).apply {
            // A light appearance means dark icons, so a dark style sets false here and gets light
            // icons.
            isAppearanceLightStatusBars = !statusBarStyle.isDark
            isAppearanceLightNavigationBars = !navigationBarStyle.isDark
        }
    }

    /** Below API 28 windows have no cutout mode. */
    open fun adjustLayoutInDisplayCutoutMode(window: Window) {
    }
}
