/*
 * Formats the request end log line from the connection's HTTP method, read when invoked.
 */
package games.my.support.internal

import java.net.HttpURLConnection

class RequestEndLog(private val connection: HttpURLConnection) : () -> Any? {
    override fun invoke(): Any? {
        return String.format("--> END %s", connection.requestMethod)
    }
}
