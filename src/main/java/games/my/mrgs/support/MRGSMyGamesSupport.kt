package games.my.mrgs.support

import android.app.Activity
import games.my.mrgs.support.internal.providers.WidgetCredentialProvider
import games.my.support.MGException
import games.my.support.MGSupport
import games.my.support.function.Consumer

/**
 * The MRGS support module's API: opens the support widget with an auth code the module fetches
 * for the current MRGS user. The unread-ticket count is read through MGSupport.getInstance().
 */
class MRGSMyGamesSupport private constructor() {

    enum class WidgetTheme(val themeName: String) {
        SYSTEM("system"),
        LIGHT("light"),
        DARK("dark")
    }

    internal var widgetProvider: WidgetCredentialProvider? = null

    /** Opens the widget; config (null for the defaults) goes with the next auth-code request. */
    @JvmOverloads
    fun showWidget(activity: Activity, config: MRGSMyGamesSupportWidgetConfig? = null, onError: Consumer<MGException>? = null) {
        widgetProvider?.widgetConfig = config
        MGSupport.getInstance().show(activity, onError)
    }

    companion object {
        private val instance = MRGSMyGamesSupport()

        @JvmStatic
        fun getInstance() = instance
    }
}
