/*
 * Bridges calls from a Unity script layer to XMediatorAds, turning DTOs into SDK types on the way
 * in and SDK values into DTOs on the way out. Startup and every setter hand their work to
 * mainThreadExecutor rather than calling the SDK directly. Both getters instead block the caller
 * until the read has run on Dispatchers.Main. The init result flows back through the lambda built
 * by initCallback, which moves to backgroundThreadExecutor before notifying Unity and logging the
 * engine version.
 */
package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InAppPurchaseSummaryDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toInitResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.Date
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

object XMediatorAdsProxy {

    /**
     * Runs the Unity init callback and the version log once the SDK reports an InitResult.
     */
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    /**
     * Every setter and startWith queue their SDK call here.
     */
    private var mainThreadExecutor: Executor = MainThreadExecutor
    /**
     * Dispatcher that runBlockingMainThread hands to runBlocking, so the getters run their reads
     * on the main dispatcher.
     */
    private val mainContext: CoroutineContext = Dispatchers.Main

    @JvmStatic
    fun startWith(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback
    ) {
        runOnUiThread {
            // The callback passed to the SDK is a wrapper, so Unity receives an InitResult
            // converted to a DTO, followed by the version log.
            XMediatorAds.startWith(
                activity = activity,
                key = appKey,
                settings = initSettingsDto.toInitSettings(),
                callback = initCallback(initCallback, unityVersion)
            )
        }
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread {
            XMediatorAds.setUserProperties(userProperties.toUserProperties())
        }
    }

    @JvmStatic
    fun getUserProperties(): UserPropertiesDto {
        // The calling thread waits while the SDK read and its DTO conversion run on the main
        // dispatcher, and the DTO is returned.
        return runBlockingMainThread {
            UserPropertiesDto.from(XMediatorAds.UserProperties.get())
        }
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        runOnUiThread {
            XMediatorAds.UserProperties.setUserId(userId)
        }
    }

    @JvmStatic
    fun setInstallDate(installDate: Long?) {
        runOnUiThread {
            // installDate is treated as milliseconds since the epoch, as Date(Long) expects, so 0
            // becomes the epoch itself; a null value passes through as null instead of creating a
            // Date.
            XMediatorAds.UserProperties.setInstallDate(installDate?.let { Date(it) })
        }
    }

    @JvmStatic
    fun setPurchaseSummary(dto: InAppPurchaseSummaryDto?) {
        runOnUiThread {
            XMediatorAds.UserProperties.setPurchaseSummary(dto?.toInAppPurchaseSummary())
        }
    }

    @JvmStatic
    fun setCustomPropertyInt(key: String, value: Int) {
        runOnUiThread {
            XMediatorAds.UserProperties.setCustomProperty(key, value)
        }
    }

    @JvmStatic
    fun setCustomPropertyLong(key: String, value: Long) {
        runOnUiThread {
            XMediatorAds.UserProperties.setCustomProperty(key, value)
        }
    }

    @JvmStatic
    fun setCustomPropertyDouble(key: String, value: Double) {
        runOnUiThread {
            XMediatorAds.UserProperties.setCustomProperty(key, value)
        }
    }

    @JvmStatic
    fun setCustomPropertyString(key: String, value: String) {
        runOnUiThread {
            XMediatorAds.UserProperties.setCustomProperty(key, value)
        }
    }

    @JvmStatic
    fun setCustomPropertyBoolean(key: String, value: Boolean) {
        runOnUiThread {
            XMediatorAds.UserProperties.setCustomProperty(key, value)
        }
    }

    @JvmStatic
    fun setCustomPropertyStringSet(key: String, value: Array<String>) {
        runOnUiThread {
            // The array becomes a Set, so duplicates collapse: ["a", "a", "b"] is stored as {"a",
            // "b"}.
            XMediatorAds.UserProperties.setCustomProperty(key, value.toSet())
        }
    }

    @JvmStatic
    fun removeCustomProperty(key: String) {
        runOnUiThread {
            XMediatorAds.UserProperties.removeCustomProperty(key)
        }
    }

    @JvmStatic
    fun clearCustomProperties() {
        runOnUiThread {
            XMediatorAds.UserProperties.clearCustomProperties()
        }
    }

    @JvmStatic
    fun clearUserProperties() {
        runOnUiThread {
            XMediatorAds.UserProperties.clear()
        }
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            XMediatorAds.setConsentInformation(consentInformation.toConsentInformation())
        }
    }

    @JvmStatic
    fun getConsentInformation(): ConsentInformationDto {
        return runBlockingMainThread {
            // Like getUserProperties, this waits for the main dispatcher and then returns the
            // converted value.
            ConsentInformationDto.from(XMediatorAds.consentInformation)
        }
    }

    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            XMediatorAds.openDebuggingSuite(context)
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = XMediatorAds.isInitialized()

    /**
     * Builds the function the SDK invokes with its InitResult. Inside, it refers to that result,
     * so the conversion happens on the background executor, not on the SDK's calling thread.
     */
    private fun initCallback(
        callback: UnityInitCallback,
        unityVersion: String
    ): (initResult: InitResult) -> Unit = {
        runOnBackgroundThread {
            callback.onInitCompleted(it.toInitResultDto())
            // Runs after onInitCompleted returns, so the engine version is logged only once Unity
            // has been notified.
            logUnityVersion(unityVersion)
        }
    }

    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute(function)
    }

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute(function)
    }

    // Blocks the calling thread until the function has run on the main dispatcher.
    private fun <T> runBlockingMainThread(function: () -> T): T = runBlocking(mainContext) {
        function()
    }

    private fun logUnityVersion(unityVersion: String) {
        // The message is in a lambda, so the logger receives a builder for the string rather than
        // a finished string.
        XMediatorLogger.info(Category("INIT")) {
            "Game engine name: Unity | Game engine version: $unityVersion"
        }
    }
}
