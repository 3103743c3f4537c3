/*
 * Supplies a fixed log line for starting the connection with a cached token.
 */
package games.my.support.internal

object CachedTokenStartLog : Function0<String> {
    override fun invoke(): String {
        return "#startCentrifuge with cached token"
    }
}
