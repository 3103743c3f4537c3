/*
 * Formats one map entry as key, a colon, then value for logging.
 */
package games.my.support.internal

class MapEntryLog(private val entry: Map.Entry<String, Any>) : () -> Any? {
    override fun invoke(): Any? {
        return String.format("%s: %s", entry.key, entry.value)
    }
}
