/*
 * Public value types the SDK exchanges with the app: init inputs and outcomes, user and consent
 * data, and the results, errors and impression data of ad loads and shows. LoadResult gathers one
 * InstanceResult per waterfall instance. Each is either a Success with its eCPM or a Failure with
 * its error, and both share the instance's information, latency and network fields. LoadError and
 * ShowError are sealed, so a when over them needs no else branch.
 */
package com.drabenex.xmediator.core.api.entities

import java.util.Date

/** Consent flags the app passes to the SDK; null means not set. */
data class ConsentInformation @JvmOverloads constructor(
    val hasUserConsent: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val doNotSell: Boolean? = null,
)

/**
 * Both flags default to false, so InitSettings() asks for neither test mode nor verbose output.
 */
data class InitSettings @JvmOverloads constructor(
    val test: Boolean = false,
    val verbose: Boolean = false,
)

/** The outcome of startWith: success, or the error that stopped init. */
data class InitResult(val isSuccess: Boolean, val error: String? = null)

/** The init outcome of one network of the config. */
data class MediationResult(val network: String, val isSuccess: Boolean, val error: String? = null)

data class InAppPurchaseSummary(val purchaseCount: Int, val totalUsd: Double)

data class UserProperties @JvmOverloads constructor(
    val userId: String? = null,
    val installDate: Date? = null,
    val purchaseSummary: InAppPurchaseSummary? = null,
    val customProperties: Map<String, Any> = emptyMap(),
)

/**
 * Unlike UserProperties.customProperties, params may hold null values.
 */
data class AppEvent(val name: String, val params: Map<String, Any?> = emptyMap())

data class ImpressionData(
    val id: String,
    val placementId: String,
    val ecpm: Double,
    val revenue: Double,
    val adNetwork: String,
    val mediation: String,
    val subNetworkName: String?,
    val creativeId: String?,
    val adSpace: String?,
)

data class InstanceInformation(val id: String, val name: String, val classname: String, val ecpm: Double)

/** What one waterfall instance gave. */
sealed class InstanceResult {
    abstract val information: InstanceInformation
    abstract val latencyInMillis: Long
    abstract val adNetwork: String
    abstract val mediation: String

    data class Success(
        override val information: InstanceInformation,
        override val latencyInMillis: Long,
        override val adNetwork: String,
        override val mediation: String,
        val ecpm: Double,
    ) : InstanceResult()

    data class Failure(
        override val information: InstanceInformation,
        override val latencyInMillis: Long,
        override val adNetwork: String,
        override val mediation: String,
        val error: String,
    ) : InstanceResult()
}

/** A load request's outcome as the app sees it. */
data class LoadResult(
    val placementId: String,
    val waterfallId: String,
    val lifecycleId: String,
    val instanceResults: List<InstanceResult>,
)

/**
 * NoFill carries nothing. RequestFailed carries a message, such as the "placement not available"
 * text Banner.load passes.
 */
sealed class LoadError {
    object NoFill : LoadError()
    data class RequestFailed(val message: String) : LoadError()
}

/**
 * NotReady is a singleton with no data. Failed's message may be null.
 */
sealed class ShowError {
    object NotReady : ShowError()
    data class Failed(val message: String?) : ShowError()
}
