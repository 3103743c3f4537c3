/*
 * An answer of the SDK's client, built by RestClient.send or copied and changed by interceptors
 * through newBuilder. header is case-insensitive and returns the first match, and retrySeconds
 * reads only a plain integer: " 120 " gives 120, while an HTTP date gives null. RestClient.send
 * fills only startTime and endTime; the dirty times stay 0 unless a builder sets them.
 */
package games.my.mrgs.internal.api

/**
 * An answer of the SDK's HTTP client. The body is read in full as text. startTime/endTime are when
 * the last attempt was sent and answered; the "dirty" times span every attempt and retry delay.
 */
class HttpResponse private constructor(builder: Builder) {
    /**
     * build throws IllegalArgumentException when no request was set.
     */
    val request: HttpRequest = requireNotNull(builder.request)
    private val code: Int = builder.code
    private val message: String? = builder.message
    private val body: String? = builder.body
    /**
     * Copied on build so later changes to the builder do not reach this answer.
     */
    private val headers: List<Pair<String, String>> = builder.headers.toList()
    private val startTime: Long = builder.startTime
    private val endTime: Long = builder.endTime
    private val startTimeDirty: Long = builder.startTimeDirty
    private val endTimeDirty: Long = builder.endTimeDirty

    /**
     * Only 2xx counts, so 204 is a success while 304 or the builder's default code 0 is not.
     */
    val isSuccessful: Boolean get() = code in 200..299

    /** The server's Retry-After in seconds, when it sent one. */
    val retrySeconds: Int? get() = header("Retry-After")?.trim()?.toIntOrNull()

    fun code(): Int = code
    fun message(): String? = message
    fun body(): String? = body
    /**
     * With repeated headers the first added wins, and "retry-after" matches "Retry-After".
     */
    fun header(name: String): String? = headers.firstOrNull { it.first.equals(name, ignoreCase = true) }?.second
    fun startTime(): Long = startTime
    fun endTime(): Long = endTime
    fun startTimeDirty(): Long = startTimeDirty
    fun endTimeDirty(): Long = endTimeDirty

    /**
     * Copies every field, so an interceptor can return a changed answer and leave this one as it
     * was.
     */
    fun newBuilder(): Builder = Builder().also {
        it.request = request
        it.code = code
        it.message = message
        it.body = body
        it.headers.addAll(headers)
        it.startTime = startTime
        it.endTime = endTime
        it.startTimeDirty = startTimeDirty
        it.endTimeDirty = endTimeDirty
    }

    override fun toString(): String = "HttpResponse(code=$code, message=$message, url=${request.url})"

    class Builder {
        internal var request: HttpRequest? = null
        internal var code: Int = 0
        internal var message: String? = null
        internal var body: String? = null
        internal val headers = mutableListOf<Pair<String, String>>()
        internal var startTime: Long = 0
        internal var endTime: Long = 0
        internal var startTimeDirty: Long = 0
        internal var endTimeDirty: Long = 0

        fun request(request: HttpRequest) = apply { this.request = request }
        fun code(code: Int) = apply { this.code = code }
        fun message(message: String?) = apply { this.message = message }
        fun body(body: String?) = apply { this.body = body }
        fun addHeader(name: String, value: String) = apply { headers.add(name to value) }
        fun startTime(time: Long) = apply { startTime = time }
        fun endTime(time: Long) = apply { endTime = time }
        fun startTimeDirty(time: Long) = apply { startTimeDirty = time }
        fun endTimeDirty(time: Long) = apply { endTimeDirty = time }
        fun build(): HttpResponse = HttpResponse(this)
    }
}
