/*
 * Mirrors the SDK's entity types as plain objects with public fields so the engine's script side
 * can build and read them, and converts them in both directions. Each DTO has a to...() method
 * that builds the SDK entity. Where the engine reads values back, a from() factory or an extension
 * goes the other way. UserPropertiesDto is the only one that changes a value's form: installDate
 * travels as epoch milliseconds and becomes a Date on the SDK side, and its nested purchase
 * summary converts through InAppPurchaseSummaryDto.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import java.util.Date

/** The engine's side of the SDK's entities: plain values the engine script builds and reads. */
class InitSettingsDto @JvmOverloads constructor(@JvmField val test: Boolean = false, @JvmField val verbose: Boolean = false) {
    fun toInitSettings() = InitSettings(test, verbose)
}

class InitResultDto(@JvmField val success: Boolean, @JvmField val errorDescription: String?)

/**
 * isSuccess becomes success and error becomes errorDescription, so a failed init without error
 * text reaches the engine with a null description.
 */
fun InitResult.toInitResultDto() = InitResultDto(isSuccess, error)

class InAppPurchaseSummaryDto(@JvmField val purchaseCount: Int, @JvmField val totalUsd: Double) {
    fun toInAppPurchaseSummary() = InAppPurchaseSummary(purchaseCount, totalUsd)

    companion object {
        fun from(summary: InAppPurchaseSummary) = InAppPurchaseSummaryDto(summary.purchaseCount, summary.totalUsd)
    }
}

/** installDate is in milliseconds since the epoch. */
class UserPropertiesDto @JvmOverloads constructor(
    @JvmField val userId: String? = null,
    @JvmField val installDate: Long? = null,
    @JvmField val purchaseSummary: InAppPurchaseSummaryDto? = null,
    @JvmField val customProperties: Map<String, Any> = emptyMap(),
) {
    /**
     * A null installDate or purchaseSummary stays null. Otherwise, for example, installDate 0
     * becomes Date(0), the epoch.
     */
    fun toUserProperties() = UserProperties(userId, installDate?.let { Date(it) }, purchaseSummary?.toInAppPurchaseSummary(), customProperties)

    companion object {
        @JvmStatic
        fun from(properties: UserProperties) = UserPropertiesDto(
            properties.userId, properties.installDate?.time, properties.purchaseSummary?.let { InAppPurchaseSummaryDto.from(it) },
            properties.customProperties,
        )
    }
}

class ConsentInformationDto @JvmOverloads constructor(
    @JvmField val hasUserConsent: Boolean? = null,
    @JvmField val isChildDirected: Boolean? = null,
    @JvmField val doNotSell: Boolean? = null,
) {
    fun toConsentInformation() = ConsentInformation(hasUserConsent, isChildDirected, doNotSell)

    companion object {
        @JvmStatic
        fun from(info: ConsentInformation) = ConsentInformationDto(info.hasUserConsent, info.isChildDirected, info.doNotSell)
    }
}
