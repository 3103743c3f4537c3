/*
 * Reads the night bits of the current configuration's uiMode; only UI_MODE_NIGHT_YES gives DARK,
 * so NO and UNDEFINED both give LIGHT.
 */
package games.my.mrgs.support.internal.utils

import android.content.Context
import android.content.res.Configuration
import games.my.mrgs.support.MRGSMyGamesSupport.WidgetTheme

internal object ThemeUtils {
    /** DARK in the system's night mode, else LIGHT. */
    fun getCurrentOsTheme(context: Context): WidgetTheme =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            WidgetTheme.DARK
        } else {
            WidgetTheme.LIGHT
        }
}
