package games.my.support.internal

/**
 * Builds, on invoke, a log line with the SDK initialization duration in milliseconds.
 */
internal class InitFinishedLog(
    private val durationMs: Long
) : (() -> String) {
    override fun invoke(): String {
        return "SDK initialization has finished: ${durationMs}ms"
    }
}
