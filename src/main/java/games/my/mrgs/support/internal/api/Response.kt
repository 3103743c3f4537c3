package games.my.mrgs.support.internal.api

/** A support API reply: the "data" object of the envelope {"status":..,"data":{..}}, parsed. */
class Response<T>(private val data: T?) {
    fun getData(): T? = data
}
