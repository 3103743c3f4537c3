/*
 * Holds the SDK's one shared RestClient and the ServiceApi that posts tracker events through it.
 * The client's interceptors run in the order added, so HostSwapInterceptor sees each request first
 * and its proceed passes through RetryRequestInterceptorV2 before reaching the network. events
 * builds the URL and body on the calling thread, then sends on a background thread and only logs
 * the outcome.
 */
package games.my.mrgs.internal

import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.api.HostSwapInterceptor
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.RetryRequestInterceptorV2
import games.my.mrgs.internal.api.post
import games.my.mrgs.utils.MRGSThreadUtil
import org.json.JSONArray
import org.json.JSONObject

/** The SDK's shared HTTP client (retries and host swapping) and its server calls. */
object TransferManager {
    /**
     * Built on first use by getClient or events; Kotlin's default lazy is synchronized, so every
     * caller shares one instance.
     */
    private val restClient: RestClient by lazy {
        RestClient.Builder()
            .addInterceptor(HostSwapInterceptor())
            .addInterceptor(RetryRequestInterceptorV2())
            .build()
    }

    private val serviceApi = ServiceApi()

    @JvmStatic
    fun getClient(): RestClient = restClient

    @JvmStatic
    fun serviceApi(): ServiceApi = serviceApi

    /** The SDK server's endpoints. */
    class ServiceApi internal constructor() {
        /** Sends tracker events in the background: POST host + endpoint, {"appId": .., "events": [...]}. */
        fun events(endpoint: String, events: List<JSONObject>) {
            // Requires the service instance to be an MRGServiceImpl. The leading slash is dropped,
            // so with a host ending in "/", "/track" and "track" give the same URL.
            val url = (MRGService.getInstance() as MRGServiceImpl).host.mrgsHost + endpoint.removePrefix("/")
            val body = JSONObject().put("appId", MRGSApplication.getInstance().appId).put("events", JSONArray(events))
            // Fire-and-forget: nothing is returned to the caller, and a failed send is only
            // logged, with no retry beyond what the interceptors do.
            MRGSThreadUtil.invokeInBackground {
                try {
                    val response = restClient.newCall(HttpRequest.Builder().url(url).post(MediaType.APPLICATION_JSON, body).build()).execute()
                    // A non-2xx answer is only logged at debug level; the events are not kept for
                    // another attempt.
                    if (!response.isSuccessful) MRGSLog.d("TransferManager events to $endpoint: ${response.code()}")
                } catch (e: Exception) {
                    MRGSLog.error("TransferManager events to $endpoint failed", e)
                }
            }
        }
    }
}
