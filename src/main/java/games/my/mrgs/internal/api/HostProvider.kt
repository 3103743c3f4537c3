package games.my.mrgs.internal.api

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import java.io.IOException
import java.net.URI

/**
 * The hosts HostSwapInterceptor sends to. Swapping is off unless enabled; the current hosts are
 * the authority of the SDK's host setting.
 */
class HostProvider private constructor() {
    @Volatile
    var isEnabled: Boolean = false

    val currentHost: String
        get() = URI((MRGService.getInstance() as MRGServiceImpl).host.mrgsHost).authority

    val currentApiHost: String
        get() = currentHost

    fun onHandle(url: String, ex: IOException) {
        MRGSLog.d("HostProvider request to $url failed: $ex")
    }

    companion object {
        private val INSTANCE = HostProvider()

        @JvmStatic
        fun getInstance(): HostProvider = INSTANCE
    }
}
