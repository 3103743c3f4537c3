/*
 * Builds a log line with the what code of a Message no handler recognised.
 */
package games.my.support.internal

import android.os.Message

internal class UnknownEventLog(private val message: Message) : Function0<String> {
    override fun invoke(): String {
        return "#onEvent unknown event: ${message.what}"
    }
}
