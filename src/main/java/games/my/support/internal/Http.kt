package games.my.support.internal

/** An HTTP reply: status code, status message and the body as text. */
class Response(val code: Int, val message: String?, val body: Any?)

enum class HttpMethod {
    GET,
    POST,
    DELETE
}

enum class MediaTypes(private val value: String) {
    TEXT_PLAIN("text/plain; charset=utf-8"),
    APPLICATION_JSON("application/json; charset=utf-8");

    override fun toString() = value
}
