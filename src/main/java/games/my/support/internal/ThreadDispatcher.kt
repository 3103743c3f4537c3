package games.my.support.internal

/**
 * Runs the SDK's work: on the shared pool, on the single worker thread (affinity = true, for work
 * that must keep its order) or on the main thread.
 */
object ThreadDispatcher {
    val availableProcessors: Int = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)

    private val pool by lazy(WorkThreadPoolFactory)
    private val single by lazy(SingleThreadExecutorFactory)
    private val mainHandler by lazy(MainHandlerFactory)

    fun executeOnPool(affinity: Boolean, runnable: Runnable) {
        if (affinity) single.execute(runnable) else pool.execute(runnable)
    }

    fun runOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }
}

/** Posts block to the main thread, also when already on it, so it runs after the current work. */
fun runOnMainThread(block: () -> Unit) = ThreadDispatcher.runOnMainThread(block)
