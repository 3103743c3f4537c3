/*
 * Handles the closing of the support screen. It logs the result, marks the session as not shown
 * and asks it to refresh tickets.
 */
package games.my.support.internal

import games.my.support.MGException
import games.my.support.function.Consumer

internal class CoreErrorHandler(
    private val session: MGSupportImpl,
    private val errorCallback: Consumer<MGException>?
) : ErrorResultReceiver() {

    override fun onError(error: MGException?) {
        Logger.log("Core", ShowClosedLog(error))
        // Cleared before the refresh, so anything that reads shown during the refresh sees false.
        session.shown = false
        session.refreshTicketsIfNeeded()
        // A normal close (null error) is not reported to the callback.
        if (error != null) errorCallback?.let {
            // The error callback is always delivered on the main thread, whatever thread onError
            // runs on.
            ThreadDispatcher.runOnMainThread {
                it.accept(error)
            }
        }
    }
}
