package games.my.support.internal

import java.util.TimerTask

class ReconnectTimerTaskCallback(
    private val manager: TicketManager,
    private val key: String
) : (TimerTask) -> Unit {

    override fun invoke(task: TimerTask) {
        // Acts only when the retry count is zero and live tracking is on; the task is cancelled
        // before tracking restarts.
        if (manager.retryCount.get() == 0 && manager.liveTracking) {
            task.cancel()
            manager.startTracking(key)
        }
    }
}
