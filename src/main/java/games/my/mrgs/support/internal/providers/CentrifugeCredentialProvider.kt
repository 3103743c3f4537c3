/*
 * Supplies credentials for a centrifuge connection. Each request first fetches the device id
 * asynchronously and reads the current user id. It then builds an auth request carrying device,
 * advertising, vendor, social and locale data, and sends it. The response's request and centrifuge
 * tokens become the Credential. Every failure path hands null to the callback instead of throwing,
 * whether the ids are missing, the tokens are missing or the request fails.
 */
package games.my.mrgs.support.internal.providers

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.support.internal.api.Callback
import games.my.mrgs.support.internal.api.Response
import games.my.mrgs.support.internal.api.data.Auth
import games.my.mrgs.support.internal.api.requests.AuthRequest
import games.my.mrgs.support.internal.common.CredentialsProvider
import games.my.support.function.Consumer
import games.my.support.provider.MGCentrifugeCredentialProvider

import java.util.Locale

internal class CentrifugeCredentialProvider(
    private val projectId: String,
    private val userIdProvider: () -> String,
    private val socialProvider: CredentialsProvider
) : MGCentrifugeCredentialProvider() {
    
    /**
     * Every branch below calls callback.accept exactly once, with either a Credential or null.
     */
    override fun onRequested(callback: Consumer<Credential?>) {
        MRGSDevice.getInstance().getOpenUDID { deviceId ->
            if (deviceId.isNullOrEmpty()) {
                MRGSLog.d("MRGSSupportCentrifugeCredentialProvider#onRequested failed, cause: Couldn't get deviceId, will connect later")
                callback.accept(null)
                return@getOpenUDID
            }
            
            // The user id is read at request time, so a provider that returns an empty string
            // gives null until a user exists.
            val userId = userIdProvider()
            if (userId.isNullOrEmpty()) {
                MRGSLog.d("MRGSSupportCentrifugeCredentialProvider#onRequested failed, cause: Couldn't get userId")
                callback.accept(null)
                return@getOpenUDID
            }
            
            val authRequest = AuthRequest.newRequest(projectId, userId).apply {
                setDeviceId(deviceId)
                setIdfa(DeviceUtils.getAdvertisingId())
                setIdfv(DeviceUtils.getVendorId())
                setSocialCredentials(socialProvider.get())
                setLocale(Locale.getDefault().toString())
            }
            
            authRequest.enqueue(object : Callback<Auth> {
                override fun onResponse(response: Response<Auth>) {
                    val auth = response.getData()
                    val tokens = auth?.token
                    // Both tokens must be non-empty, and a response carrying only one of them is
                    // treated as having none.
                    if (tokens == null || tokens.centrifuge.isEmpty() || tokens.request.isEmpty()) {
                        MRGSLog.d("MRGSSupportCentrifugeCredentialProvider#onRequested got centrifuge credentials response without tokens")
                        callback.accept(null)
                        return
                    }
                    
                    // The argument order is the request token, then the centrifuge token.
                    val credential = Credential(tokens.request, tokens.centrifuge)
                    callback.accept(credential)
                }
                
                // Network or parsing errors land here and are logged at error level, not debug.
                override fun onFailure(e: Throwable) {
                    MRGSLog.error("MRGSSupportCentrifugeCredentialProvider#onRequested failed, cause: couldn't request centrifuge credentials", e)
                    callback.accept(null)
                }
            })
        }
    }
}
