/*
 * Shared helpers for the LevelPlay adapters: logging categories, validity and eCPM of ad info, and
 * conversions into the mediation's impression, expiration, extras and banner-size types. Each
 * helper has a LevelPlayAdInfo form and, where needed, an AdInfo form with the same rule.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.utils.logging.Category
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData

private val levelPlayCategory = Category("LevelPlay")

val Category.Companion.LevelPlay: Category get() = levelPlayCategory
val Category.Companion.levelPlay: Category
    /**
     * Both properties would compile to getLevelPlay on the same receiver, so this one takes
     * another JVM name; both return the same category.
     */
    @JvmName("getLevelPlayCategory") get() = levelPlayCategory
/**
 * A separate category from the two above, not the same instance.
 */
val debugCategory: Category = Category("LevelPlayDebug")

/** An ad without a network or an auction cannot be shown or attributed. */
fun LevelPlayAdInfo.isInvalid(): Boolean = adNetwork.isNullOrBlank() || auctionId.isNullOrBlank()
/**
 * Same rule for the older AdInfo type.
 */
fun AdInfo.isInvalid(): Boolean = adNetwork.isNullOrBlank() || auctionId.isNullOrBlank()

/** Revenue is per impression; eCPM is per thousand. */
fun LevelPlayAdInfo.getEcpm(): Double? = revenue?.let { it * 1000 }
/**
 * Example: revenue 0.0025 gives an eCPM of 2.5; null revenue gives null.
 */
fun AdInfo.getEcpm(): Double? = revenue?.let { it * 1000 }

/**
 * A null eCPM yields an empty map, so callers can merge the result without a null check.
 */
fun Double?.toExtrasMap(): Map<String, Any?> = this?.let { mapOf("ecpm" to it) } ?: emptyMap()

fun LevelPlayImpressionData.toAdapterImpressionInfo() = AdapterImpressionInfo(
    mapOf("revenue" to revenue, "auction_id" to auctionId, "ad_network" to adNetwork),
)

/**
 * Null info gives null, not an empty impression.
 */
fun AdInfo?.toAdapterImpressionInfo(): AdapterImpressionInfo? = this?.let {
    AdapterImpressionInfo(mapOf("revenue" to it.revenue, "auction_id" to it.auctionId, "ad_network" to it.adNetwork))
}

/**
 * The block reason becomes the expiration reason.
 */
fun AdQualityAdBlockedInfo.toAdapterExpirationInfo() = AdapterExpirationInfo(reason)

/** Adaptive and other custom sizes have no LevelPlay size. */
fun BannerSize.toLevelPlayAdSize(context: Context): LevelPlayAdSize? = when (this) {
    BannerSize.Phone -> LevelPlayAdSize.BANNER
    BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
    BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
    else -> null
}

/**
 * The icon is reported only as present or absent.
 */
fun LevelPlayNativeAd.x3mDescription(): String =
    "{ title: $title, body: $body, advertiser: $advertiser, callToAction: $callToAction, icon: ${icon != null} }"
