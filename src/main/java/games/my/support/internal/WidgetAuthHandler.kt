/*
 * Produces the support widget's auth URL off the main thread and hands it, or an error, to the
 * caller's callback on the main thread. requestUrl queues fetchUrl on a thread pool. A configured
 * auth code is used directly. Otherwise the credential provider is asked, and
 * CredentialResultCallback finishes the job. A missing provider and an exception thrown while
 * asking for credentials are both wrapped as internal errors.
 */
package games.my.support.internal

import android.os.Build
import games.my.support.MGException
import games.my.support.MGSupportWidgetConfig
import games.my.support.provider.MGWidgetCredentialProvider

/**
 * Fetches URL from [AuthUrlBuilder] and delivers it to the client.
 */
internal class WidgetAuthHandler(
    val host: AuthUrlBuilder,
    private val config: MGSupportWidgetConfig,
    private val credentialProvider: MGWidgetCredentialProvider?,
) {
    fun requestUrl(callback: (String?, MGException?) -> Unit) {
        // Pool work is queued with affinity = false, so fetchUrl never runs on the caller's thread
        // inside this call.
        ThreadDispatcher.executeOnPool(affinity = false) {
            fetchUrl(this, callback)
        }
    }

    private companion object {
        /**
         * Fetches URL from [AuthUrlBuilder] and delivers it to the client.
         *
         * When authentication code is null or empty, it is required to request fresh credentials. If it's unavailable, error is delivered to the client.
         */
        fun fetchUrl(owner: WidgetAuthHandler, callback: (String?, MGException?) -> Unit) {
            val path = owner.config.page.path
            val osVersion = Build.VERSION.RELEASE
            val authCode = owner.config.authCode
            // Null and empty codes both take the credential-provider path.
            if (authCode.isNullOrEmpty()) {
                val credentialProvider = owner.credentialProvider
                if (credentialProvider == null) {
                    runOnMainThread {
                        deliverMissingProviderError(callback)
                    }
                    // This return stops the missing-provider case from falling through to any
                    // other delivery.
                    return
                } else {
                    // Only exceptions thrown while making the request are caught here; the
                    // credential outcome is reported through CredentialResultCallback.
                    try {
                        requestCredential(credentialProvider, CredentialResultCallback(callback, owner, path))
                    } catch (e: Exception) {
                        runOnMainThread {
                            deliverException(callback, e)
                        }
                    }
                }
            } else {
                // The URL is built on the pool thread, and only its delivery is posted to the main
                // thread.
                val url = owner.host.buildAuthUrl(owner.config.authCode!!, path, "Android", osVersion)
                runOnMainThread {
                    deliverUrl(callback, url)
                }
            }
        }

        fun deliverUrl(callback: (String?, MGException?) -> Unit, url: String) {
            callback.invoke(url, null)
        }

        fun deliverMissingProviderError(callback: (String?, MGException?) -> Unit) {
            callback.invoke(null, InternalErrors.internalError("No ${MGWidgetCredentialProvider::class} credential provider was added."))
        }

        fun deliverException(callback: (String?, MGException?) -> Unit, exception: Exception) {
            // Falls back to toString when the exception has no message, so the error text is never
            // null.
            callback.invoke(null, InternalErrors.internalError(exception.message ?: exception.toString()))
        }
    }
}
