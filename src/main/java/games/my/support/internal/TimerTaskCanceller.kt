package games.my.support.internal

import java.util.TimerTask

/**
 * A function object that calls cancel on each TimerTask passed to it.
 */
object TimerTaskCanceller : Function1<TimerTask, Unit> {
    override fun invoke(task: TimerTask) {
        task.cancel()
    }
}
