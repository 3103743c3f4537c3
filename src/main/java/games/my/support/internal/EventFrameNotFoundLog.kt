/*
 * Builds a log line with the Message's what code when no frame matches the event.
 */
package games.my.support.internal

import android.os.Message

internal class EventFrameNotFoundLog(private val message: Message) : Function0<String> {
    override fun invoke(): String {
        return "#onEvent couldn't find frame for event: ${message.what}"
    }
}
