package games.my.mrgs.internal.api

import java.io.IOException

/** One request made ready by RestClient.newCall: run it blocking, or in the background. */
interface Call {
    fun request(): HttpRequest

    @Throws(IOException::class)
    fun execute(): HttpResponse

    fun enqueue(callback: Callback)

    fun cancel()
}

interface Callback {
    fun onResponse(call: Call, response: HttpResponse)

    fun onFailure(call: Call, ex: IOException)
}
