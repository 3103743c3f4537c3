/*
 * Supplies a fixed log line for a failed #startCentrifuge call.
 */
package games.my.support.internal

object StartFailedLog : Function0<String> {
    override fun invoke(): String {
        return "#startCentrifuge failed, cause: "
    }
}
