/*
 * Formats one header entry as "key: value"; a null value prints as null.
 */
package games.my.support.internal


internal class HeaderEntryLog(private val entry: Map.Entry<String, *>): Function0<String> {
    override fun invoke(): String {
        return "${entry.key}: ${entry.value}"
    }
}
