/*
 * Creates a new single-thread executor on every invocation; createThread gives each worker the
 * same fixed name, so threads from separate executors are not told apart by name.
 */
package games.my.support.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SingleThreadExecutorFactory : () -> ExecutorService {

    override fun invoke(): ExecutorService {
        return createExecutor()
    }

    private fun createExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor(::createThread)
    }

    private fun createThread(runnable: Runnable): Thread {
        return Thread(runnable, "MGSupport-Wor-Thread-Single")
    }
}
