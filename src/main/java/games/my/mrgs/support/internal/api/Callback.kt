package games.my.mrgs.support.internal.api

/** The result of an enqueued support API request, on a background thread. */
interface Callback<T> {
    fun onResponse(response: Response<T>)

    fun onFailure(e: Throwable)
}
