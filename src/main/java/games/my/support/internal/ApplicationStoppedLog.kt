/*
 * Builds a log line for an application stop, naming the activity involved.
 */
package games.my.support.internal

import android.app.Activity

internal class ApplicationStoppedLog(private val activity: Activity) : Function0<String> {
    override fun invoke(): String {
        return "onApplicationStopped: ${activity}"
    }
}
