/*
 * Turns the callback-based getOpenUDID into a blocking call meant for an executor thread. call
 * starts the request, then checks every 500 ms until either callback fires, and returns the
 * identifier, or null on failure.
 */
package games.my.mrgs.internal.identifier

import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

internal class OpenUdidTask(private val client: MRGSOpenUdidClient) : Callable<String?> {

    @Volatile
    var result: String? = null
    val hasResponse = AtomicBoolean(false)

    @Throws(InterruptedException::class)
    override fun call(): String? {
        client.getOpenUDID(object : MRGSOpenUdidClient.ResultCallback {
            override fun onSuccess(udid: String?) {
                result = udid
                hasResponse.set(true)
            }

            override fun onFailure(error: Exception) {
                hasResponse.set(true)
            }
        })

        while (!hasResponse.get()) {
            Thread.sleep(500)
        }

        return result
    }

}
