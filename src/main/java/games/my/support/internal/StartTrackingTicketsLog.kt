/*
 * Supplies a fixed log message announcing that ticket tracking starts.
 */
package games.my.support.internal

object StartTrackingTicketsLog : () -> Any? {
    override fun invoke(): Any? {
        return "Start tracking tickets"
    }
}
