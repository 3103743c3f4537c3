/*
 * Rewrites the host of each outgoing request to the host currently chosen by a HostProvider and
 * lets the provider know when sending fails. When the provider is disabled, requests pass through
 * untouched. API hosts are redirected to the provider's API host and all other hosts to its
 * general host. Every forwarded request goes through proceed, which hands any IOException to the
 * provider's onHandle before rethrowing it.
 */
package games.my.mrgs.internal.api

import android.net.Uri
import games.my.mrgs.MRGSLog
import java.io.IOException

class HostSwapInterceptor(val provider: HostProvider = HostProvider.getInstance()) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): HttpResponse {
        if (chain == null) {
            throw NullPointerException("Chain is null")
        }
        val request = chain.request()
        if (!provider.isEnabled) {
            // This bypasses proceed, so the provider's onHandle hears nothing about failures while
            // swapping is disabled.
            return chain.proceed(chain.request())
        }

        val originalHost = request.url.host
        var otherHost = provider.currentHost
        val otherApiHost = provider.currentApiHost
        // A request already aimed at either current host is forwarded unchanged.
        if (originalHost != otherHost && originalHost != otherApiHost) {
            if (ApiUtils.isApiHost(originalHost)) {
                otherHost = otherApiHost
            }

            // authority replaces both host and port, so any port in the original URL is dropped
            // here.
            val newUri = try {
                Uri.parse(request.url.toString())
                    .buildUpon()
                    .authority(otherHost)
                    .build()
                    .toString()

            } catch (e: Exception) {
                MRGSLog.error("HostSwap couldn't change host $originalHost to $otherHost")
                // If the URL cannot be rebuilt, the original request is still sent, so a parse
                // failure costs only the swap.
                return proceed(chain, request)
            }

            val updatedRequest = request.newBuilder()
                .url(newUri)
                .build()

            return proceed(chain, updatedRequest)
        }

        return proceed(chain, request)
    }

    /**
     * The IOException is always rethrown after onHandle, so callers still see the failure.
     */
    private fun proceed(chain: Interceptor.Chain, request: HttpRequest): HttpResponse {
        var handled = false
        return try {
            val result = chain.proceed(request)
            handled = true
            result
        } catch (ex: IOException) {
            if (!handled) {
                provider.onHandle(request.url.toString(), ex)
            }
            throw ex
        }
    }
}
