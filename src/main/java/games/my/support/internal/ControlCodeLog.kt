/*
 * Builds a log line showing a received control code as a signed decimal byte.
 */
package games.my.support.internal

internal class ControlCodeLog(private val code: Byte) : Function0<String> {
    override fun invoke(): String {
        return "Received control code: $code"
    }
}
