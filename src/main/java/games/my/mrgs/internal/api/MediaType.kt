/*
 * Wraps a content-type string without checking it. RestClient converts it with OkHttp's
 * toMediaTypeOrNull, so an unparseable value sends the body with no content type.
 */
package games.my.mrgs.internal.api

/** The content type of a request body. */
class MediaType private constructor(val value: String) {
    override fun toString(): String = value

    companion object {
        @JvmField
        val APPLICATION_JSON = MediaType("application/json; charset=utf-8")

        @JvmField
        val TEXT_PLAIN = MediaType("text/plain; charset=utf-8")

        @JvmStatic
        fun parse(value: String): MediaType = MediaType(value)
    }
}
