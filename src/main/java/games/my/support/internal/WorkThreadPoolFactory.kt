/*
 * Creates the work thread pool, with core threads equal to the available processors, an unbounded
 * task queue and numbered thread names.
 */
package games.my.support.internal

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

object WorkThreadPoolFactory : Function0<ThreadPoolExecutor> {
    override fun invoke(): ThreadPoolExecutor {
        return createExecutor()
    }

    fun createExecutor(): ThreadPoolExecutor {
        // IntRef lets the factory lambda update a counter kept per executor. Each new executor
        // starts at 0, so its first thread is named MGSupport-Work-Thread-1.
        val counter = Ref.IntRef()
        return ThreadPoolExecutor(
            ThreadDispatcher.availableProcessors,
            Int.MAX_VALUE,
            5,
            TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(),
            ThreadFactory { task ->
                counter.element += 1
                Thread(task, "MGSupport-Work-Thread-" + counter.element)
            }
        )
    }
}
