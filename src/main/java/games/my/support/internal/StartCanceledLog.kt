/*
 * Supplies a fixed log line for a start that was canceled because the user changed.
 */
package games.my.support.internal

object StartCanceledLog : Function0<String> {
    override fun invoke(): String {
        return "#startCentrifuge canceled, cause: user was changed"
    }
}
