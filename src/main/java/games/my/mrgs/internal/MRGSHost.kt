package games.my.mrgs.internal

/**
 * The SDK's server host. The settings file's "host" is used unless the system property
 * "mrgs.host" is set (the stand-in server sets it when it starts), so tests and the start command
 * point the SDK at 127.0.0.1. Read on every call, so a later override applies at once.
 */
class MRGSHost(private val settingsHost: String) {
    /** The base URL, always ending with "/". */
    val mrgsHost: String
        get() {
            val host = System.getProperty(HOST_PROPERTY).takeUnless { it.isNullOrEmpty() } ?: settingsHost
            return if (host.endsWith("/")) host else "$host/"
        }

    fun getMRGSHost(): String = mrgsHost

    /** The URL of an endpoint path ("/a/b/") for the project: host + "a/b/" + projectId. */
    fun makeEndpoint(projectId: String, path: String): String {
        var p = path.removePrefix("/")
        if (p.isNotEmpty() && !p.endsWith("/")) p = "$p/"
        return mrgsHost + p + projectId
    }

    fun applicationRun(projectId: String): String = makeEndpoint(projectId, "/application/run/")

    fun validateGooglePurchase(projectId: String): String = makeEndpoint(projectId, "/purchase/google/validate/")

    companion object {
        const val HOST_PROPERTY = "mrgs.host"
    }
}
