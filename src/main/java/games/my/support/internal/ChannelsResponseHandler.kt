/*
 * Handles the HTTP reply to a channels request. On a 2xx status it parses the body into a channel
 * list, registers the ticket callback under key in the client's subscriptions, and sends one
 * subscribe frame per channel over the client's transport. A non-2xx status, a missing channel
 * list, or a transport error reported through onError all make the callback report the error and
 * then reconnect. A single frame that fails is only reported, and reconnection follows only when
 * no frame at all was sent.
 */
package games.my.support.internal

import org.json.JSONObject
import java.io.IOException

internal class ChannelsResponseHandler(
    private val callback: TicketEventHandler,
    private val client: CentrifugeClient,
    private val key: String
) : ResultCallback {
    override fun onResult(response: Response) {
        when (val code = response.code) {
            in 200..299 -> {
                // The raw body is the JSON {"channels":[{"channel":..,"token":..}]}.
                val channelsInfo = (response.body as String?)?.let { CentrifugeSubscribeRequest(JSONObject(it)) }?.channels
                // A null body or a null channel list ends here, before anything is added to
                // subscriptions.
                if (channelsInfo == null) {
                    callback.onError(IOException("Channels request failed: There are no channels: ${response.body}"))
                    callback.reconnect()
                    return
                }
                // Registered before any frame is sent, and removed again below only if every send
                // threw.
                client.subscriptions[key] = callback
                // Becomes true after the first frame that is sent without throwing; with three
                // channels and one good send, the subscription is kept.
                var success = false
                for (it in channelsInfo) {
                    try {
                        JSONObject().apply {
                            put("id", 2)
                            put("method", 1)
                            put("params", JSONObject().apply {
                                put("channel", it.channel)
                                put("token", it.token)
                            })
                        }.let {
                            client.transport.sendFrame(3, WebsocketFrames.textFrame(it))
                        }
                        success = true
                    } catch (e: Throwable) {
                        callback.onError(e)
                    }
                }
                if (!success) {
                    callback.onError(IllegalStateException("No successful requests"))
                    callback.reconnect()
                    client.subscriptions.remove(key)
                }
                return
            }
            else -> {
                // The status code and message are put into the error text, for example "Channels
                // request failed: 500 - ...".
                val error = IOException("Channels request failed: ${code} - ${response.message}")
                callback.onError(error)
                callback.reconnect()
            }
        }
    }

    override fun onError(error: Throwable) {
        callback.onError(error)
        callback.reconnect()
    }
}
