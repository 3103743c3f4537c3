/*
 * Runs a bound service that answers Messenger requests on the main looper. A message whose what
 * equals WHAT_OPEN_UDID gets a reply carrying the value from OpenUDIDStorage under the key "udid".
 * Any other what gets an empty reply with the same what. Replies go to the sender's replyTo; when
 * it is absent nothing is sent, and a RemoteException from a dead sender is ignored.
 */
package games.my.mrgs.internal.identifier

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

internal class MRGSOpenUDIDService : Service() {

    private val messenger = Messenger(IncomingHandler(this))

    /**
     * Every binding receives the binder of the same Messenger, so all clients share one handler.
     */
    override fun onBind(intent: Intent): IBinder {
        return messenger.binder
    }

    class IncomingHandler(private val service: MRGSOpenUDIDService) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when {
                msg.what == MRGSOpenUdidClient.WHAT_OPEN_UDID -> service.handleOpenUdidRequest(msg)
                else -> service.handeUnknownRequest(msg)
            }
        }
    }

    private fun handleOpenUdidRequest(message: Message) {
        try {
            val udid = OpenUDIDStorage().getOpenUDID()

            val response = Message.obtain(null, message.what)
            val data = Bundle()
            data.putString("udid", udid)
            response.setData(data)

            message.replyTo?.send(response)
        } catch (ignored: RemoteException) { }
    }

    private fun handeUnknownRequest(message: Message) {
        try {
            val response = Message.obtain(null, message.what)
            message.replyTo?.send(response)
        } catch (ignored: RemoteException) { }
    }

}
