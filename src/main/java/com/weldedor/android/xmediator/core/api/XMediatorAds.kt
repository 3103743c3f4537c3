/*
 * Acts as the static entry point of the mediation SDK: it starts initialization, hands out the
 * ad-format services, takes consent and user-property updates and opens the debugging suite. The
 * ad-format, CMP and event-tracker services are built through DIComponent on first access and then
 * reused, while UserProperties is built as soon as the object loads. startWith gives the
 * initializer two callbacks, and only the init result reaches the caller. Consent and
 * user-property writes run as coroutines on storeDispatcher. The debugging suite opens only after
 * the SDK reports itself initialized.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import android.util.Log

import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.UserPropertiesService
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.storeDispatcher
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.CoreDependencies
import com.weldedor.android.xmediator.core.internal.InitModesResolver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public object XMediatorAds {

    @JvmField
    public val UserProperties: UserPropertiesService = DIComponent.provideUserPropertiesService()
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads from several threads still
     * build only one instance of each service.
     */
    private val interstitialAdsLazy = lazy { provideInterstitialAds() }
    private val appOpenAdsLazy = lazy { provideAppOpenAds() }
    private val rewardedAdsLazy = lazy { provideRewardedAds() }
    private val bannerAdsLazy = lazy { provideBannerAds() }
    private val nativeAdsLazy = lazy { provideNativeAds() }
    private val cmpProviderLazy = lazy { provideCmpProviderService() }
    private val eventTrackerLazy = lazy { provideEventTracker() }

    private fun provideAppOpenAds(): AppOpenAds {
        return DIComponent.provideAppOpenAds()
    }

    private fun provideBannerAds(): BannerAds {
        return DIComponent.provideBannerAds()
    }

    private fun provideCmpProviderService(): CMPProviderService {
        return DIComponent.provideCMPProviderService()
    }

    private fun provideEventTracker(): EventTracker {
        return DIComponent.provideEventTracker()
    }

    private fun provideInterstitialAds(): InterstitialAds {
        return DIComponent.provideInterstitialAds()
    }

    private fun provideNativeAds(): NativeAds {
        return DIComponent.provideNativeAds()
    }

    private fun provideRewardedAds(): RewardedAds {
        return DIComponent.provideRewardedAds()
    }

    /**
     * Falls back to a default [ConsentInformation] when none has been set
     */
    @JvmStatic
    public val consentInformation: ConsentInformation
        get() = CoreDependencies.consentInformationRepository.value.consentInformation
            ?: ConsentInformation()

    @JvmStatic
    public val interstitial: InterstitialAds
        get() = interstitialAdsLazy.value

    @JvmStatic
    public val appOpen: AppOpenAds
        get() = appOpenAdsLazy.value

    @JvmStatic
    public val rewarded: RewardedAds
        get() = rewardedAdsLazy.value

    @JvmStatic
    public val banner: BannerAds
        get() = bannerAdsLazy.value

    @JvmStatic
    public val native: NativeAds
        get() = nativeAdsLazy.value

    @JvmStatic
    public val cmpProvider: CMPProviderService
        get() = cmpProviderLazy.value

    @JvmStatic
    public val eventTracker: EventTracker
        get() = eventTrackerLazy.value

    /**
     * Starts the XMediator SDK and forwards the initialization result to [callback].
     **/
    @JvmStatic
    @JvmOverloads
    public fun startWith(
        activity: Activity,
        key: String,
        settings: InitSettings = InitSettings(),
        callback: (InitResult) -> Unit
    ) {
        // The first callback wraps the caller's callback so the resolved modes are logged first;
        // the second receives mediation results, which onMediationResult drops.
        CoreDependencies.sdkInitializer.value.initialize(
            activity,
            key,
            settings,
            { initResult -> onInitFinished(callback, settings, initResult) },
            { result -> onMediationResult(result) }
        )
        // Logged after initialize returns, so if initialize reports back synchronously, the "Init
        // finished" entry can appear before this one.
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #startWith, test:${settings.test}, verbose: ${settings.verbose}" }
    }

    private fun onInitFinished(
        callback: (InitResult) -> Unit,
        settings: InitSettings,
        result: InitResult
    ) {
        // The logged modes come from InitModesResolver, not the raw settings, so they can differ
        // from what the caller passed; " (override)" marks a non-null
        // DeveloperSettingsHelper.overrideTestMode.
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            "Init finished, test:${InitModesResolver.resolve(settings).testMode}, verbose: ${
                InitModesResolver.resolve(settings).verboseMode
            } ${if (DeveloperSettingsHelper.overrideTestMode != null) " (override)" else ""}"
        }
        // Runs on whatever thread the initializer uses for its init callback.
        callback(result)
    }

    private fun onMediationResult(result: MediationResult) {
        // Mediation results are ignored
    }

    /**
     * Returns whether the SDK is initialized and reports the check to [HealthCheck]
     */
    @JvmStatic
    public fun isInitialized(): Boolean {
        // The value is returned unchanged after reporting, and every call reports to HealthCheck,
        // including repeated ones.
        return CoreDependencies.isInitializationCompleted().also { initialized ->
            HealthCheck.isInitializedChecked(
                SdkInterface.Simplified,
                initialized
            )
        }
    }

    @JvmStatic
    public fun openDebuggingSuite(context: Context) {
        // This gate uses isSdkInitialized rather than the isInitializationCompleted check behind
        // isInitialized; when it fails, only an error is logged and nothing is launched.
        if (!CoreDependencies.isSdkInitialized()) {
            Log.e(
                "[XMed:DebuggingSuite]",
                "XMediator SDK is not initialized yet. Please initialize XMediator SDK before opening the Debugging Suite"
            )
            return
        }
        // The repository is initialized and marked as opened on every call, before the scope check
        // decides which activity to start.
        CoreDependencies.debuggingSuiteRepository.value.init()
        CoreDependencies.debuggingSuiteRepository.value.setDebuggingSuiteOpened()
        // isLoomitScope alone picks between the two debugging activities; both are started from
        // the given context.
        if (CoreDependencies.debuggingSuiteRepository.value.isLoomitScope) {
            LoomitDebuggingSuiteActivity.launch(context)
        } else {
            DebuggingSuiteActivity.launch(context)
        }
    }

    @JvmStatic
    public fun setConsentInformation(information: ConsentInformation) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #setConsentInformation" }
        // Fire-and-forget on a new scope, so this returns before the update is stored. Reading
        // consentInformation right after may still give the old value; two quick calls are stored
        // in call order.
        CoroutineScope(storeDispatcher).launch {
            CoreDependencies.consentInformationRepository.value.updateConsentInformation(information)
        }
    }

    @JvmStatic
    public val userProperties: UserProperties
        get() {
            // The read is synchronous, so it may not yet show properties from a setUserProperties
            // call whose coroutine is still running.
            XMediatorLogger.info(Category.XMediatorAdsInit) { "Called deprecated #getUserProperties" }
            return XMediatorAds.UserProperties.get()
        }

    @JvmStatic
    public fun setUserProperties(properties: UserProperties) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #setUserProperties" }
        // Runs in the background like setConsentInformation, in order with the UserProperties
        // mutators. HealthCheck is told only after the store update returns, so a failed update is
        // never reported as a change.
        CoroutineScope(storeDispatcher).launch {
            CoreDependencies.userPropertiesStore.update(properties)
            // HealthCheck receives the same properties object the caller passed in.
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
        }
    }
}
