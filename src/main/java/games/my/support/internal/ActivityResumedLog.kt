/*
 * Builds a log line for an activity resume, including the activity's string form.
 */
package games.my.support.internal

import android.app.Activity

internal class ActivityResumedLog(private val activity: Activity) : Function0<String> {
    override fun invoke(): String {
        return "onActivityResumed: ${activity}"
    }
}
