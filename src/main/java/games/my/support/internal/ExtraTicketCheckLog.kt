/*
 * Supplies a fixed log line announcing an extra HTTP ticket check request.
 */
package games.my.support.internal

object ExtraTicketCheckLog : Function0<String> {
    override fun invoke(): String {
        return "Make extra http check ticket request."
    }
}
