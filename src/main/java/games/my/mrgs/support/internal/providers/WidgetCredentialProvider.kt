/*
 * Supplies an auth code for the support widget. After the device id arrives asynchronously and a
 * user id is found, it builds an auth request as the centrifuge provider does. It also adds the
 * widget's extra parameters, language and theme, then passes the returned code as the Credential.
 * A missing id, an empty code or a request error all give the callback null.
 */
package games.my.mrgs.support.internal.providers

import android.content.Context

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.support.MRGSMyGamesSupport
import games.my.mrgs.support.MRGSMyGamesSupportWidgetConfig
import games.my.mrgs.support.internal.api.Callback
import games.my.mrgs.support.internal.api.Response
import games.my.mrgs.support.internal.api.data.Auth
import games.my.mrgs.support.internal.api.requests.AuthRequest
import games.my.mrgs.support.internal.common.CredentialsProvider
import games.my.mrgs.support.internal.utils.ThemeUtils
import games.my.support.function.Consumer
import games.my.support.provider.MGWidgetCredentialProvider

import java.util.Locale

/**
 * widgetConfig is mutable and read on each request, so a change affects only later requests, and
 * null falls back to a default config.
 */
internal class WidgetCredentialProvider @JvmOverloads constructor(
    private val context: Context,
    private val projectId: String,
    private val userIdProvider: () -> String,
    private val socialProvider: CredentialsProvider,
    var widgetConfig: MRGSMyGamesSupportWidgetConfig? = null
) : MGWidgetCredentialProvider() {
    
    override fun onRequested(callback: Consumer<Credential?>) {
        MRGSDevice.getInstance().getOpenUDID { deviceId ->
            if (deviceId.isNullOrEmpty()) {
                MRGSLog.d("MRGSWidgetCredentialProvider#onRequested failed, cause: Couldn't get deviceId, will connect later")
                callback.accept(null)
                return@getOpenUDID
            }
            
            val userId = userIdProvider()
            if (userId.isNullOrEmpty()) {
                MRGSLog.d("MRGSWidgetCredentialProvider#onRequested failed, cause: Couldn't get userId")
                // Only this failure path records a metric, while the device-id and response
                // failures only log.
                MRGSMetrics.addMetric(-18, 0, 0, 2)
                callback.accept(null)
                return@getOpenUDID
            }
            
            // A fresh default config is created per request when none was set, and it is not
            // stored.
            val config = widgetConfig ?: MRGSMyGamesSupportWidgetConfig.newInstance()
            
            val authRequest = AuthRequest.newRequest(projectId, userId).apply {
                setDeviceId(deviceId)
                setIdfa(DeviceUtils.getAdvertisingId())
                setIdfv(DeviceUtils.getVendorId())
                setSocialCredentials(socialProvider.get())
                setLocale(Locale.getDefault().toString())
                setExtraParams(config.getExtraParameters())
                setLanguage(config.getLanguage())
                // A SYSTEM setting is replaced by the theme ThemeUtils reads from the context, and
                // any explicit theme is sent as is; either way only its themeName string goes into
                // the request.
                setTheme((if (config.getTheme() != MRGSMyGamesSupport.WidgetTheme.SYSTEM)
                    config.getTheme()
                else
                    ThemeUtils.getCurrentOsTheme(context)).themeName)
            }
            
            authRequest.enqueue(object : Callback<Auth> {
                override fun onResponse(response: Response<Auth>) {
                    val auth = response.getData()
                    val code = auth?.code
                    // Only the code matters here, so tokens and expires in the same response are
                    // ignored, and an empty code counts as missing.
                    if (code.isNullOrEmpty()) {
                        MRGSLog.d("MRGSWidgetCredentialProvider#onRequested failed, couldn't get auth code")
                        callback.accept(null)
                        return
                    }
                    callback.accept(Credential(code))
                }
                
                override fun onFailure(e: Throwable) {
                    MRGSLog.error("MRGSWidgetCredentialProvider#onRequested failed, cause: Couldn't request auth code", e)
                    callback.accept(null)
                }
            })
        }
    }
}
