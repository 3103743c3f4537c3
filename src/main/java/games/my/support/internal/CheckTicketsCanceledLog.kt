package games.my.support.internal

/**
 * Supplies a fixed log message for a check-tickets response that arrived after its task was
 * canceled.
 */
internal object CheckTicketsCanceledLog : (() -> String) {
    override fun invoke(): String {
        return "[HTTP] check tickets got response but task was canceled"
    }
}
