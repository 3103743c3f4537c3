package games.my.mrgs.internal.identifier

import android.os.Message

/** The answer of one ApiCall round trip. */
internal interface ApiCallback {
    fun onSuccess(call: ApiCall, response: Message)

    fun onFailure(call: ApiCall, error: Exception)
}
