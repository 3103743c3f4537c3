/*
 * On Android R and later, lets window content extend into display cutouts on every edge, and keeps
 * the rest of the API 29 behaviour.
 */
package games.my.mrgs.internal.utils

import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.R)
internal class EdgeToEdgeApi30: EdgeToEdgeApi29() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}
