/*
 * Tracks whether the app is in the foreground from activity resume and pause callbacks, and emits
 * on onResumeEvent each time the app comes back after being counted as backgrounded. A pause does
 * not mark the app backgrounded at once. It posts a delayed check on the main looper, and a resume
 * that arrives within backgroundDelay cancels that check. Moving from one activity to another
 * therefore produces no event. The flags and the pending runnable are shared between the callbacks
 * and the posted check, which all run on the main thread.
 */
package games.my.mrgs.internal.payautotracker.google

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import games.my.mrgs.MRGSLog
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class AndroidLifecycleEvents: Application.ActivityLifecycleCallbacks {
    /**
     * With no replay, an emit made while nobody collects is lost; slow collectors get up to 127
     * buffered events, and the oldest are dropped after that, so tryEmit never has to suspend.
     */
    private val _onResumeEvent = MutableSharedFlow<Unit>(
        extraBufferCapacity = 127, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var isInForeground: Boolean = false
    private var isPaused:Boolean = false
    private var backgroundCheckRunnable: Runnable? = null
    private val backgroundDelay = 500L

    internal val onResumeEvent: SharedFlow<Unit> = _onResumeEvent.asSharedFlow()

    override fun onActivityResumed(activity: Activity) {
        // Wait a little before setting to Background - otherwise Resume and Pause events will chain
        backgroundCheckRunnable?.let {
            handler.removeCallbacks(it)
        }
        backgroundCheckRunnable = null
        // Emits only on the background-to-foreground transition; isInForeground starts false, so
        // the first resume after construction also emits.
        if (!isInForeground) {
            try {
                _onResumeEvent.tryEmit(Unit)
            } catch (t:Throwable) {
                MRGSLog.error("MRGSPurchaseTracker onActivityResumed failed: ", t)
            }
        }
        isPaused = false
        isInForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
        isPaused = true

        try {
            backgroundCheckRunnable?.let {
                handler.removeCallbacks(it)
            }

            val newRunnable = Runnable {
                // Pause at 0 ms and resume at 300 ms removes this runnable, so nothing changes;
                // with no resume until 600 ms, it runs at 500 ms, clears isInForeground, and the
                // later resume emits.
                if (isInForeground && isPaused) {
                    isInForeground = false
                }
            }
            backgroundCheckRunnable = newRunnable
            handler.postDelayed(newRunnable, backgroundDelay)
        } catch (t: Throwable) {
            MRGSLog.error("MRGSPurchaseTracker onActivityPaused failed: ", t)
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
