/*
 * Builds a log line for an application start, naming the activity involved.
 */
package games.my.support.internal

import android.app.Activity

internal class ApplicationStartedLog(private val activity: Activity) : Function0<String> {
    override fun invoke(): String {
        return "onApplicationStarted: ${activity}"
    }
}
