/*
 * Performs one request to a bound Android service over Messenger and hands back the reply. enqueue
 * binds the service; onServiceConnected then sends the prepared message with replyTo pointing at
 * this Handler. The reply arrives in handleMessage on the main looper, which passes it to the
 * callback and unbinds. A bind failure, a disconnect, a dead binding or a null binding all go to
 * fail, which reports onFailure and unbinds.
 */
package games.my.mrgs.internal.identifier

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import java.util.concurrent.atomic.AtomicBoolean

internal class ApiCall(
    private val client: MRGSOpenUdidClient,
    private val service: Intent,
    private val message: Message,
) : Handler(Looper.getMainLooper()), ServiceConnection {

    private var callback: ApiCallback? = null
    private val sender = Messenger(this)
    /**
     * Set only once the service has connected. getAndSet in disconnect makes unbindService run at
     * most once per connection.
     */
    private val isConnected = AtomicBoolean(false)

    fun enqueue(callback: ApiCallback) {
        this.callback = callback

        try {
            if (!client.application.bindService(service, this, Context.BIND_AUTO_CREATE)) {
                throw IllegalStateException("Service could not be bound")
            }
        } catch (e: Exception) {
            fail(e)
        }
    }

    // ServiceConnection

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        isConnected.set(true)

        // replyTo must be set before sending, because without it the service has nowhere to send
        // its answer.
        message.replyTo = sender

        val messenger = Messenger(binder)
        try {
            messenger.send(message)
        } catch (e: RemoteException) {
            fail(e)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        fail(RemoteException("Service disconnected"))
    }

    override fun onBindingDied(name: ComponentName?) {
        fail(RemoteException("Binding died"))
    }

    override fun onNullBinding(name: ComponentName?) {
        fail(RemoteException("Null binding"))
    }

    // Handler

    override fun handleMessage(response: Message) {
        try {
            callback?.onSuccess(this, response)
        } finally {
            disconnect()
        }
    }

    // Other methods

    private fun fail(e: Exception) {
        val callback = this.callback
        // Clearing the callback before reporting means a later disconnect or binding event cannot
        // report the failure a second time.
        this.callback = null
        try {
            callback?.onFailure(this, e)
        } finally {
            disconnect()
        }
    }

    private fun disconnect() {
        if (isConnected.getAndSet(false)) {
            client.application.unbindService(this)
        }
    }

}
