/*
 * Picks the edge-to-edge setup for the device's API level, checking the newest level first, and
 * applies it to the activity's window. setUp draws content under the bars with the given scrims
 * and icon tones, and then the cutout mode is adjusted. When no navigation style is given, the
 * navigation bar reuses the status bar style.
 */
package games.my.mrgs.internal.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build

/** Lets an activity draw behind the status and navigation bars, which get the given styles. */
object EdgeToEdge {
    @JvmStatic
    fun getDefaultDarkScrim(): Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    @JvmStatic
    @JvmOverloads
    fun enable(activity: Activity, statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle = statusBarStyle) {
        val impl = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> EdgeToEdgeApi30()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> EdgeToEdgeApi29()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> EdgeToEdgeApi28()
            else -> EdgeToEdgeApi26()
        }
        val window = activity.window
        impl.setUp(statusBarStyle, navigationBarStyle, window, window.decorView)
        impl.adjustLayoutInDisplayCutoutMode(window)
    }
}
