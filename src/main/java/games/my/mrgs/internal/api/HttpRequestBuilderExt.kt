/*
 * Kotlin extension functions that make HttpRequest.Builder easier to use. retry and timeout build
 * their configuration objects from a lambda run against a fresh Configuration. Every post variant
 * turns its content into an HttpRequest.Body through HttpRequest.Body.create, with an optional
 * media type. JSON content is turned into text with toString().
 */
package games.my.mrgs.internal.api

import org.json.JSONArray
import org.json.JSONObject

inline fun HttpRequest.Builder.retry(block: HttpRequestRetry.Configuration.() -> Unit): HttpRequest.Builder {
    // The block runs on a new Configuration, so any setting it leaves alone keeps the
    // Configuration default.
    val configuration = HttpRequestRetry.Configuration().apply(block)
    return this.retryConfiguration(configuration)
}

inline fun HttpRequest.Builder.timeout(block: HttpTimeout.Configuration.() -> Unit): HttpRequest.Builder {
    val config = HttpTimeout.Configuration().apply(block)
    // Unlike retry, which hands over the Configuration itself, this hands over a built HttpTimeout
    // snapshot.
    return this.timeoutConfiguration(config.build())
}

fun HttpRequest.Builder.post(mediaType: MediaType? = null, content: ByteArray): HttpRequest.Builder {
    return this.post(HttpRequest.Body.create(mediaType, content))
}

fun HttpRequest.Builder.post(mediaType: MediaType? = null, content: String): HttpRequest.Builder {
    return this.post(HttpRequest.Body.create(mediaType, content))
}

fun HttpRequest.Builder.postString(mediaType: MediaType? = null, block: () -> String): HttpRequest.Builder {
    // The block runs at once, while the request is being built, not when it is sent.
    return this.post(HttpRequest.Body.create(mediaType, block()))
}

fun HttpRequest.Builder.post(mediaType: MediaType? = null, content: JSONObject): HttpRequest.Builder {
    return this.post(HttpRequest.Body.create(mediaType, content.toString()))
}

fun HttpRequest.Builder.postJsonObject(mediaType: MediaType? = null, block: JSONObject.() -> Unit): HttpRequest.Builder {
    // The block fills an empty object, so for example put("a", 1) gives the body {"a":1}.
    val content = JSONObject().apply(block)
    return this.post(HttpRequest.Body.create(mediaType, content.toString()))
}

fun HttpRequest.Builder.post(mediaType: MediaType? = null, content: JSONArray): HttpRequest.Builder {
    return this.post(HttpRequest.Body.create(mediaType, content.toString()))
}

fun HttpRequest.Builder.postJsonArray(mediaType: MediaType? = null, block: JSONArray.() -> Unit): HttpRequest.Builder {
    // Works like postJsonObject, so for example put(1) followed by put(2) gives the body [1,2].
    val content = JSONArray().apply(block)
    return this.post(HttpRequest.Body.create(mediaType, content.toString()))
}
