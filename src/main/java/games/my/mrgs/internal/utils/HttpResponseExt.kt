/*
 * Gets readable error text, server time and request durations from an HttpResponse.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.internal.api.HttpResponse
import org.json.JSONObject

internal val HttpResponse.errorMessage: String
    get() {
        val body = this.body()
        if (!body.isNullOrEmpty()) {
            try {
                val json = JSONObject(body)
                // getString throws when the key is missing, so a body without "error" drops to the
                // catch and then to the fallback below.
                val error = json.getString("error")
                if (!error.isNullOrEmpty()) {
                    return error
                }
            }
            catch (err: Exception) {
                // body is not a JSON error, fall back to the response message
            }
        }
        // For example, with an empty message, a null body and code 500, this gives "code: 500,
        // message: Unknown error."
        return if (message().isNullOrEmpty()) {
            "code: ${code()}, message: ${if (body.isNullOrEmpty()) "Unknown error." else body}"
        }
        else {
            message()!!
        }
    }

@Throws(Exception::class)
internal fun HttpResponse.serverTimeOrException(): Long {
    // A null body throws here, and so does JSON without "ts"; callers must handle the exception.
    val text = body()!!
    // "ts" is read as seconds and turned into milliseconds, so 12 becomes 12000.
    return JSONObject(text).getLong("ts") * 1000L
}

internal val HttpResponse.tookTime: Long
    get() = endTime() - startTime()

internal val HttpResponse.tookTimeDirty: Long
    get() {
        val time = endTimeDirty() - startTimeDirty()
        // A zero or negative dirty duration is reported as -1.
        return if (time > 0) time else -1L
    }
