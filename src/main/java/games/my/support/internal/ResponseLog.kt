/*
 * Formats the response log line from status code, message (empty text when null) and URL.
 */
package games.my.support.internal

import java.net.HttpURLConnection

class ResponseLog(private val connection: HttpURLConnection) : () -> Any? {
    override fun invoke(): Any? {
        return "<-- ${connection.responseCode} ${connection.responseMessage ?: ""} ${connection.url}"
    }
}
