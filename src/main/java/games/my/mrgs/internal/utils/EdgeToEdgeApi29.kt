package games.my.mrgs.internal.utils

import android.os.Build
import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.Q)
internal open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    override fun setUp(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view)
        // The scrims already keep the icons readable; no extra system scrim on top.
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}
