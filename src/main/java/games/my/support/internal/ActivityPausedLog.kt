/*
 * Builds a log line for an activity pause, including the activity's string form.
 */
package games.my.support.internal

import android.app.Activity

internal class ActivityPausedLog(private val activity: Activity) : Function0<String> {
    override fun invoke(): String {
        return "onActivityPaused: $activity"
    }
}
