/*
 * Connects the IronSource SDK to the mediation layer. initialize pushes consent settings to
 * IronSourceAds and then delegates to IronSourceInitializer. Each create*Adapter call reapplies
 * consent, parses IronSourceLoadParams from the arguments and returns a bidding adapter when the
 * params carry a payload, or the non-bidding adapter otherwise. The three server-bidder factories
 * all build the same anonymous ServerBidderAdapter, which requests a demand-only bidding token
 * using the context saved by the initializer. Consent is applied in two passes: initialize sets
 * the resolver consent, do-not-sell and child-directed flags, while the adapter factories set only
 * the resolver consent and the child-directed flag.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceBannerBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceInterstitialBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceRewardedBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceInitializer
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.IronSourceAds
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorIronSourceMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Shared by initialize, isInitialized and the server-bidder adapter, which reads its
     * lastInitParams for the application context.
     */
    private val initializer = IronSourceInitializer()

    /**
     * Always wraps the initializer's Boolean in success, so this method never returns an error
     * itself.
     */
    override suspend fun isInitialized(
        arguments: Map<String, Any?>,
        context: Context
    ): Either<AdapterLoadError, Boolean> = success(initializer.isInitialized(arguments, context))

    override suspend fun initialize(
        arguments: Map<String, Any?>,
        context: Context,
        activityRef: WeakReference<Activity?>
    ): Either<AdapterLoadError, Unit> {
        // Runs before initializer.initialize, so do-not-sell and child-directed metadata are
        // already set when initialization starts.
        setupConsentBeforeInit(Consent.createFrom(arguments))
        return initializer.initialize(
            arguments = arguments,
            context = context
        )
    }

    override suspend fun createInterstitialAdapter(
        arguments: Map<String, Any?>,
        application: Application,
        activityRef: WeakReference<Activity?>
    ): Either<AdapterLoadError, MediationInterstitialAdapter> {
        // Only the resolver consent and the child-directed flag are reapplied here; do-not-sell is
        // written only from initialize.
        setupConsentAfterInit(Consent.createFrom(arguments))

        // A parse failure is passed through unchanged as the error result. On success, a non-null
        // payload selects IronSourceInterstitialBiddingAdapter, which gets only the instanceId and
        // that payload. A null payload selects IronSourceInterstitialAdapter, which gets the full
        // params.
        return when (val result = IronSourceLoadParams.createFrom(arguments)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                success(
                    params.payload?.let {
                        IronSourceInterstitialBiddingAdapter(
                            activityRef = activityRef,
                            instanceId = params.instanceId,
                            payload = it
                        )
                    } ?: IronSourceInterstitialAdapter(
                        activityWeakReference = activityRef,
                        loadParams = params
                    )
                )
            }
        }
    }

    override suspend fun createRewardedAdapter(
        arguments: Map<String, Any?>,
        application: Application,
        activityRef: WeakReference<Activity?>
    ): Either<AdapterLoadError, MediationRewardedAdapter> {
        setupConsentAfterInit(Consent.createFrom(arguments))

        // Same selection as the interstitial factory: a payload gives the rewarded bidding
        // adapter, a missing payload the plain rewarded adapter.
        return when (val result = IronSourceLoadParams.createFrom(arguments)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                success(
                    params.payload?.let {
                        IronSourceRewardedBiddingAdapter(
                            activityRef = activityRef,
                            instanceId = params.instanceId,
                            payload = it
                        )
                    } ?: IronSourceRewardedAdapter(
                        activityWeakReference = activityRef,
                        loadParams = params
                    )
                )
            }
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        arguments: Map<String, Any?>,
        application: Application,
        activityRef: WeakReference<Activity?>
    ): Either<AdapterLoadError, MediationBannerAdapter> {
        setupConsentAfterInit(Consent.createFrom(arguments))

        // Same selection again, but both banner adapters also receive the requested BannerSize.
        return when (val result = IronSourceLoadParams.createFrom(arguments)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                success(
                    params.payload?.let {
                        IronSourceBannerBiddingAdapter(
                            activityWeakReference = activityRef,
                            instanceId = params.instanceId,
                            payload = it,
                            bannerSize = size
                        )
                    } ?: IronSourceBannerAdapter(
                        activityWeakReference = activityRef,
                        loadParams = params,
                        bannerSize = size
                    )
                )
            }
        }
    }

    /**
     * Called by all three adapter factories before the load params are parsed.
     */
    private fun setupConsentAfterInit(consent: Consent) {
        updateWithConsentResolver()
        setIsChildDirected(consent.isChildDirected)
    }

    /**
     * Video, interstitial and banner share one implementation, and each call builds a new
     * anonymous adapter.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(createServerBidderAdapter())

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(createServerBidderAdapter())

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(createServerBidderAdapter())

    private fun createServerBidderAdapter() = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            // If the initializer holds no params yet, the context argument is null. A null or
            // blank token maps to AdapterLoadError.Initialization; any other token is sent to the
            // server under buyer_uid.
            return IronSource.getISDemandOnlyBiddingData(initializer.lastInitParams?.applicationContext)?.let { response ->
                if (response.isNotBlank()) {
                    success(
                        ServerBidderAdapterResponse(
                            bidderServerParameters = mapOf("buyer_uid" to response)
                        )
                    )
                } else {
                    error(AdapterLoadError.Initialization)
                }
            } ?: error(AdapterLoadError.Initialization)
        }
    }

    /**
     * Used only by initialize; unlike setupConsentAfterInit, it also writes do_not_sell.
     */
    private fun setupConsentBeforeInit(consent: Consent) {
        updateWithConsentResolver()
        setDoNotSell(consent.doNotSell)
        setIsChildDirected(consent.isChildDirected)
    }

    /**
     * A null consent leaves the SDK's consent setting untouched rather than forcing it to false.
     */
    private fun setHasUserConsent(hasConsent: Boolean?) {
        hasConsent?.let { value -> IronSourceAds.setConsent(value) }
    }

    // Takes the user consent for the configured vendor from the consent resolver, if any
    private fun updateWithConsentResolver() {
        // The message is built step by step so it is logged on every call; when acVendorId is null
        // only this prefix is logged and no consent is set.
        val builder = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.acVendorId?.let { vendorId ->
            builder.append(" ${vendorId}")
            // The result goes to setHasUserConsent, which skips the SDK call when the value is
            // null.
            val hasConsent = ConsentUtils.hasAcConsent(vendorId)
            builder.append(" with value: ${hasConsent}")
            setHasUserConsent(hasConsent)
        }
        XMediatorLogger.debug(Category.ironSource) { builder.toString() }
    }

    private fun setDoNotSell(doNotSell: Boolean?) {
        // Builds a key/value pair only when doNotSell is non-null, then destructures it. For
        // example, true writes do_not_sell = "true", and null writes nothing.
        doNotSell?.let { value ->
            "do_not_sell" to value.stringValue
        }?.let { (key, value) ->
            IronSourceAds.setMetaData(key, value)
        }
    }

    /**
     * Writes the same string to both is_child_directed and is_deviceid_optout, so false writes
     * "false" to each. Null skips both writes and the expression falls back to Unit.
     */
    private fun setIsChildDirected(isChildDirected: Boolean?) = isChildDirected?.let { value ->
        val key = "is_child_directed"
        val optOutKey = "is_deviceid_optout"
        val keyValue = value.stringValue
        IronSourceAds.setMetaData(key, keyValue)
        IronSourceAds.setMetaData(optOutKey, keyValue)
    } ?: Unit

    /**
     * Gives the lowercase "true"/"false" strings that every metadata write in this class sends.
     */
    private val Boolean.stringValue get() = if (this) "true" else "false"
}
