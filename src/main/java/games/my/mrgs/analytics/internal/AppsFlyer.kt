/*
 * Bridges the SDK's internal event flows into the AppsFlyer library. After initialize runs,
 * coroutines in this object's own scope collect user, consent, push-token and validated-purchase
 * events, and each value becomes an AppsFlyer or analytics call. User changes send a login event
 * and rebuild the additional-data map, which is also filled once at start. A purchase flagged for
 * AppsFlyer is handled in one of two ways: it goes through AppsFlyer's server-side validation, or
 * it is reported as hand-built af_ events through the analytics module.
 */
package games.my.mrgs.analytics.internal

import android.content.Context

import com.appsflyer.AFPurchaseDetails
import com.appsflyer.AFPurchaseType
import com.appsflyer.AppsFlyerInAppPurchaseValidationCallback
import com.appsflyer.AppsFlyerLib

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.analytics.MRGSAppsFlyerParams
import games.my.mrgs.internal.MRGSUsersImpl
import games.my.mrgs.internal.bus.CoreDelegates
import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.utils.optional.Consumer

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * The scope uses a SupervisorJob, so an exception in one collector does not cancel its siblings;
 * nothing in this class cancels the scope.
 */
internal class AppsFlyerKt : CoroutineScope {

    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSAppsFlyer")

    /**
     * Read at each consent emission rather than captured at launch, so a listener set after
     * initialize still receives later values; emissions while it is null are dropped.
     */
    var onConsentCollectionChangedListener: Consumer<ConsentStatus>? = null

    /**
     * Each call launches a fresh set of collectors in the same scope, alongside any started by
     * earlier calls.
     */
    fun initialize(
        context: Context,
        appsFlyerParams: MRGSAppsFlyerParams,
    ) {
        // Fills the additional data immediately, without waiting for the first user-change event.
        updateAdditionalParams()

        launch(Dispatchers.Default) {
            (MRGSUsers.getInstance() as MRGSUsersImpl).onUserChangedEvent.distinctUntilChanged().collect {
                onUserChanged()
                // Runs after each user change because the current user id is one of the keys in
                // the additional data.
                updateAdditionalParams()
            }
        }

        launch(Dispatchers.Default) {
            CoreDelegates.onConsentChanged.collect { consentStatus ->
                onConsentCollectionChangedListener?.accept(consentStatus)
            }
        }

        // Token forwarding starts only when uninstall measurement is enabled; each new push token
        // is handed to AppsFlyer with the context passed to initialize.
        if (appsFlyerParams.isUninstallMeasurementEnabled) {
            launch(Dispatchers.Default) {
                CoreDelegates.onFirebasePushTokenChanged.collect { token ->
                    AppsFlyerLib.getInstance().updateServerUninstallToken(context, token)
                }
            }
        }

        if (appsFlyerParams.isForwardPaymentsEnabled) {
            // Marks payment forwarding as enabled in the integration diagnostics before the
            // purchase collector starts.
            val diagnosticInfo = MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic::class.java)
            diagnosticInfo.forwardPaymentsEnabled()

            launch(Dispatchers.Default) {
                // Purchases whose shouldSendToAppsflyer is false never reach the handler.
                CoreDelegates.onPurchaseValidated
                    .filter { purchase -> purchase.shouldSendToAppsflyer }
                    .collect(this@AppsFlyerKt::onNewValidatedPurchaseReceived)
            }
        }
    }

    /**
     * A null current user id sends no login event.
     */
    private fun onUserChanged() {
        val currentUserId = MRGSUsers.getInstance().currentUserId

        if (null != currentUserId) {
            MRGSAnalytics.getInstance().sendEvent("mrgs_user_login", mapOf("mrgs_user_id" to currentUserId))
        }
    }

    private fun updateAdditionalParams() {
        // The map is built inside the device-id callback. Each advertising id is added only if its
        // availability check passes and it yields a non-null id, and a null device id just omits
        // that key. The result, possibly empty, is passed to setAdditionalData.
        DeviceUtils.getDeviceIdAsync { deviceId ->
            val additionalData = mutableMapOf<String, Any>()

            deviceId?.let {
                additionalData["mrgs_device_id"] = it
            }

            MRGSUsers.getInstance().getCurrentUserId()?.let {
                additionalData["mrgs_user_id"] = it
            }

            if (DeviceUtils.isGaidAvailable()) {
                DeviceUtils.getGaidInfo()?.id?.let {
                    additionalData["advertising_id"] = it
                }
            }

            if (DeviceUtils.isAsidAvailable()) {
                DeviceUtils.getAsidInfo()?.id?.let {
                    additionalData["appset_id"] = it
                }
            }

            if (DeviceUtils.isOaidAvailable()) {
                DeviceUtils.getOaidInfo()?.id?.let {
                    additionalData["oaid"] = it
                }
            }

            if (DeviceUtils.isOdidAvailable()) {
                DeviceUtils.getOdidInfo()?.id?.let {
                    additionalData["odid"] = it
                }
            }

            if (DeviceUtils.isAfidAvailable()) {
                DeviceUtils.getAfidInfo()?.id?.let {
                    additionalData["amazon_advertising_id"] = it
                }
            }

            AppsFlyerLib.getInstance().setAdditionalData(additionalData)
        }
    }

    private fun onNewValidatedPurchaseReceived(purchase: ValidatedPurchase) {
        MRGSLog.d("MRGSAppsFlyer#onNewValidatedPurchaseReceived: $purchase")

        val latestConfig = MRGSRemoteConfig.getInstance().latestConfig
        // Example: a Google purchase with the config flag on is validated by AppsFlyer. The same
        // purchase with the flag off, with no config loaded yet, or with a non-Google source is
        // reported through sendPurchaseEvent.
        if (latestConfig?.isAfValidateAndLogInAppPurchaseEnabled == true &&
            purchase.paymentSource == PaymentSource.GOOGLE
        ) {
            validateAndLogInAppPurchase(purchase)
        } else {
            sendPurchaseEvent(purchase)
        }
    }

    /**
     * Sends one event per product and skips any product that is not on its first client
     * validation.
     */
    private fun sendPurchaseEvent(purchase: ValidatedPurchase) {
        val transactionId = purchase.orderId
        val analytics = MRGSAnalytics.getInstance()
        purchase.products.forEach { product ->
            if (!product.isFirstClientValidation()) return@forEach

            // The currency is set on the shared AppsFlyer instance before each event, so after the
            // loop it holds the last product's currency.
            AppsFlyerLib.getInstance().setCurrencyCode(product.currency)

            // Revenue is forced to 0.0 for test or trial products. Example: a trial priced 4.99 in
            // EUR reports af_revenue 0.0 with af_currency EUR.
            val eventParams = mutableMapOf<String, Any?>(
                "af_order_id" to transactionId,
                "af_revenue" to if (product.isTestPurchase || product.isTrialPeriod) 0.0 else product.price,
                "af_currency" to product.currency,
            )

            // A trial subscription sends af_start_trial, and any other subscription sends
            // af_subscribe with its new_subscription flag. A one-time product sends af_purchase
            // with its content id and quantity.
            if (product.isSubscription) {
                eventParams["af_subscription_id"] = product.productId

                if (product.isTrialPeriod) {
                    eventParams["trial_method"] = purchase.paymentSource.source
                    // The order id appears both as af_order_id and as the trial method identifier.
                    eventParams["trial_method_identifier"] = transactionId
                    analytics.sendEvent("af_start_trial", eventParams)
                } else {
                    eventParams["subscription_method"] = purchase.paymentSource.source
                    eventParams["new_subscription"] = product.isNewSubscription
                    analytics.sendEvent("af_subscribe", eventParams)
                }
            } else {
                eventParams["af_content_id"] = product.productId
                eventParams["af_quantity"] = product.quantity
                analytics.sendEvent("af_purchase", eventParams)
            }
        }
    }

    /**
     * Only the first product is checked and validated; further products in the same purchase are
     * not submitted. An empty product list or an already validated first product ends with a debug
     * log and no AppsFlyer call.
     */
    private fun validateAndLogInAppPurchase(purchase: ValidatedPurchase) {
        val firstProduct = purchase.products.firstOrNull()
        if (firstProduct == null) {
            MRGSLog.d("MRGSAppsFlyer#validateAndLogInAppPurchase: products are empty, skip.")
            return
        }
        if (!firstProduct.isFirstClientValidation()) {
            MRGSLog.d("MRGSAppsFlyer#validateAndLogInAppPurchase: already validated, skip.")
            return
        }

        val skuId = firstProduct.productId
        val inApPurchaseData = purchase.purchaseToken
        // The purchase type follows the first product's subscription flag alone.
        val purchaseType = if (firstProduct.isSubscription) AFPurchaseType.SUBSCRIPTION else AFPurchaseType.ONE_TIME_PURCHASE
        val details = AFPurchaseDetails(
            purchaseType, /* purchaseType */
            inApPurchaseData, /* purchaseToken */
            skuId /* productId */
        )

        validateAndLogInAppPurchase(details)
    }

    /**
     * Also callable directly with caller-supplied details; the caller's extraParams map is copied,
     * never modified.
     */
    fun validateAndLogInAppPurchase(
        details: AFPurchaseDetails,
        extraParams: Map<String, String>? = null,
        callback: AppsFlyerInAppPurchaseValidationCallback? = null,
    ) {
        MRGSLog.d("MRGSAppsFlyer#validateAndLogInAppPurchase: details - $details, extras - $extraParams, callback: $callback")

        MRGSDevice.getInstance().getOpenUDID { deviceId ->
            val params = extraParams?.toMutableMap() ?: LinkedHashMap()

            // These keys are written after the copy, so they override caller-supplied values under
            // the same names.
            params["sender"] = "client"
            deviceId?.let { params["mrgs_device_id"] = it }
            // An empty user id is skipped here, whereas updateAdditionalParams adds any non-null
            // id.
            MRGSUsers.getInstance().getCurrentUserId()?.takeIf { it.isNotEmpty() }?.let {
                params["mrgs_user_id"] = it
            }

            AppsFlyerLib.getInstance()
                .validateAndLogInAppPurchase(details, params, object : AppsFlyerInAppPurchaseValidationCallback {
                    override fun onInAppPurchaseValidationFinished(validationResult: Map<String, Any?>) {
                        MRGSLog.d("MRGSAppsFlyer#onInAppPurchaseValidationFinished: $validationResult")
                        callback?.let {
                            ThreadUtils.runOnUiThread { callback.onInAppPurchaseValidationFinished(validationResult) }
                        }
                    }

                    override fun onInAppPurchaseValidationError(validationError: Map<String, Any?>) {
                        MRGSLog.d("MRGSAppsFlyer#onInAppPurchaseValidationError: $validationError")
                        callback?.let {
                            ThreadUtils.runOnUiThread { callback.onInAppPurchaseValidationError(validationError) }
                        }
                    }
                })
        }
    }
}
