package games.my.support.internal

/**
 * Supplies a fixed log message for a check-tickets response that arrived after the user id
 * changed.
 */
internal object UserIdChangedLog : (() -> String) {
    override fun invoke(): String {
        return "[HTTP] check tickets got response but userId was changed"
    }
}
