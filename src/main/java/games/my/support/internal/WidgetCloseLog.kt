/*
 * Builds a log line giving the reason the widget is being closed.
 */
package games.my.support.internal

internal class WidgetCloseLog(private val message: String) : Function0<String> {
    override fun invoke(): String {
        return "Close widget: $message"
    }
}
