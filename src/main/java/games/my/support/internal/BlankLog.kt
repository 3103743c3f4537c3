/*
 * Supplies a log message made of a single space character.
 */
package games.my.support.internal

object BlankLog : Function0<String> {
    override fun invoke(): String {
        return " "
    }
}
