/*
 * Builds a request log line from the connection's method and URL, for example "--> GET" followed
 * by the URL.
 */
package games.my.support.internal

import java.net.HttpURLConnection

internal class RequestStartLog(private val connection: HttpURLConnection) : Function0<String> {
    override fun invoke(): String {
        return "--> ${connection.requestMethod} ${connection.url}"
    }
}
