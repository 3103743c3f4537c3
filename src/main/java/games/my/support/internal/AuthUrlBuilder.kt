package games.my.support.internal

import java.net.URI
import java.net.URL
import java.net.URLEncoder

/**
 * The support server's addresses. host is a bare host name (https/wss) or a base URL with its
 * scheme, such as "http://127.0.0.1:8080" (http/ws).
 */
class AuthUrlBuilder(host: String) {
    private val base = (if ("://" in host) host else "https://$host").trimEnd('/')

    /** The widget page; the page path is the fragment, e.g. ".../widget/auth?code=c&...#/ticket/list/". */
    fun buildAuthUrl(code: String, path: String, osName: String, osVersion: String): String =
        "$base/widget/auth?code=${encode(code)}&os_name=${encode(osName)}&os_version=${encode(osVersion)}#$path"

    internal fun checkTicketsUrl() = URL("$base/api/tickets/check")

    internal fun channelsUrl() = URL("$base/api/centrifuge/channels")

    internal fun websocketUri() = URI(base.replaceFirst("http", "ws") + "/connection/websocket")

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
