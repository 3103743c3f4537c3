/*
 * Collects a request's URL, body, method, fixed JSON content type and header pairs, in which
 * duplicates are allowed.
 */
package games.my.support.internal

import java.net.URL

class HttpRequestBuilder {
    var url: URL? = null
    var body: MediaPayload? = null
    var method = HttpMethod.GET
    val contentType = MediaTypes.APPLICATION_JSON
    val headers = arrayListOf<Pair<String, String>>()

    fun setMethod(
        method: HttpMethod,
        body: MediaPayload?
    ) {
        require(method.toString().isNotEmpty()) { "method.length() == 0" }
        // Every check runs before any assignment, so a rejected call leaves the fields unchanged.
        // For example, setMethod(POST, null) throws and method stays GET.
        if (body != null && (method.toString() == "GET" || method.toString() == "HEAD")) {
            throw IllegalArgumentException("method $method must not have a request body.")
        }
        if (body == null && method.toString() == "POST") {
            throw IllegalArgumentException("method $method must have a request body.")
        }
        this.method = method
        this.body = body
    }
}
