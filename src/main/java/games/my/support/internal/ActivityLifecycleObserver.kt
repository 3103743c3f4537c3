package games.my.support.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the started activities: the first start opens a foreground session and resumes ticket
 * tracking, the last stop ends it and pauses tracking.
 */
internal class ActivityLifecycleObserver(private val watcher: LifecycleWatcher2) : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        if (watcher.activityCounter.incrementAndGet() == 1) {
            Logger.log(LifecycleWatcher2.TAG, ApplicationStartedLog(activity))
            watcher.session = SupportSession()
            watcher.supportHolder?.supportService?.onApplicationStarted()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (watcher.activityCounter.decrementAndGet() == 0) {
            Logger.log(LifecycleWatcher2.TAG, ApplicationStoppedLog(activity))
            watcher.session = null
            watcher.supportHolder?.supportService?.onApplicationStopped()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.log(LifecycleWatcher2.TAG, ActivityResumedLog(activity))
        watcher.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.log(LifecycleWatcher2.TAG, ActivityPausedLog(activity))
        if (watcher.currentActivity === activity) watcher.currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
