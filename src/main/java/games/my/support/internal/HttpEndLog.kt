package games.my.support.internal

/**
 * Supplies the fixed end-of-HTTP marker as a lazily evaluated log message.
 */
internal object HttpEndLog : (() -> String) {
    override fun invoke(): String {
        return "<-- END HTTP"
    }
}
