package games.my.support.internal

import android.os.ResultReceiver

import games.my.support.MGSupportWidgetConfig
import games.my.support.internal.ui.support.v2.SupportWidgetFragment

internal class WidgetController(
    fragment: SupportWidgetFragment,
    val config: MGSupportWidgetConfig,
    val repository: WidgetAuthHandler,
    callback: ResultReceiver
) {
    /**
     * A nullable var: readers such as WidgetLoadCallback do nothing once it is null.
     */
    var fragment: SupportWidgetFragment? = fragment

    init {
        fragment.controller = this
        fragment.resultReceiver = callback
    }
}
