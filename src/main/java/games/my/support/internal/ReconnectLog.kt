/*
 * Supplies a fixed log message noting that a reconnect was called.
 */
package games.my.support.internal

object ReconnectLog : () -> Any? {
    override fun invoke(): Any? {
        return "Reconnect called"
    }
}
