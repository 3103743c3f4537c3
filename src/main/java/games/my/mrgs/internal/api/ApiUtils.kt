package games.my.mrgs.internal.api

object ApiUtils {
    /** Whether the host is an API host (its name starts with "api."). */
    @JvmStatic
    fun isApiHost(host: String): Boolean = host.startsWith("api.")
}
