/*
 * Extension accessors store typed values in the additionalData map of AdRequest.Builder and read
 * them back from both the builder and the built AdRequest under the same string keys. Every getter
 * uses a safe cast, so a missing key or a value of another type reads as null. Setters ignore
 * null, so an earlier value stays in place rather than being cleared. auctionId and instanceName
 * also ignore empty strings.
 */
package com.braviria.internal.utils

import com.braviria.InternalAPI
import com.braviria.ads.AdRequest
import com.braviria.internal.ads.AdSystem

private const val WIDTH = "width"

private const val HEIGHT = "height"

private const val AUCTION_ID = "auctionId"

private const val BID_RESPONSE = "bidResponse"

private const val BID_EXPIRATION_MILLIS = "bidExpirationMillis"

private const val HARDWARE_ACCELERATED = "hardwareAccelerated"

private const val MEDIATION_NETWORK = "mediationNetwork"

private const val PLACEMENT = "placement"

private const val INSTANCE_NAME = "instanceName"

@InternalAPI
val AdRequest.width: Int?
    get() = additionalData[WIDTH] as? Int

/**
 * Null leaves any earlier width untouched: setWidth(320) then setWidth(null) still reads 320.
 */
fun AdRequest.Builder.setWidth(width: Int?) {
    if (width != null) {
        additionalData[WIDTH] = width
    }
}

@InternalAPI
val AdRequest.Builder.width: Int?
    get() = additionalData[WIDTH] as? Int

@InternalAPI
val AdRequest.height: Int?
    get() = additionalData[HEIGHT] as? Int

fun AdRequest.Builder.setHeight(height: Int?) {
    if (height != null) {
        additionalData[HEIGHT] = height
    }
}

@InternalAPI
val AdRequest.Builder.height: Int?
    get() = additionalData[HEIGHT] as? Int

@InternalAPI
val AdRequest.auctionId: String?
    get() = additionalData[AUCTION_ID] as? String

fun AdRequest.Builder.setAuctionId(auctionId: String?) {
    // An empty string is skipped like null, unlike bidResponse, where "" is stored.
    if (!auctionId.isNullOrEmpty()) {
        additionalData[AUCTION_ID] = auctionId
    }
}

@InternalAPI
val AdRequest.Builder.auctionId: String?
    get() = additionalData[AUCTION_ID] as? String

@InternalAPI
val AdRequest.bidResponse: String?
    get() = additionalData[BID_RESPONSE] as? String

fun AdRequest.Builder.setBidResponse(bidResponse: String?) {
    if (bidResponse != null) {
        additionalData[BID_RESPONSE] = bidResponse
    }
}

@InternalAPI
val AdRequest.Builder.bidResponse: String?
    get() = additionalData[BID_RESPONSE] as? String

/**
 * The cast needs a Long. A value put into the map as an Int, such as 5000 rather than 5000L, reads
 * as null.
 */
@InternalAPI
val AdRequest.bidExpirationMillis: Long?
    get() = additionalData[BID_EXPIRATION_MILLIS] as? Long

fun AdRequest.Builder.setBidExpirationMillis(bidExpirationMillis: Long?) {
    if (bidExpirationMillis != null) {
        additionalData[BID_EXPIRATION_MILLIS] = bidExpirationMillis
    }
}

@InternalAPI
val AdRequest.Builder.bidExpirationMillis: Long?
    get() = additionalData[BID_EXPIRATION_MILLIS] as? Long

/**
 * The AdSystem object itself is stored, not its name, so only an AdSystem instance reads back.
 */
@InternalAPI
val AdRequest.mediationNetwork: AdSystem?
    get() = additionalData[MEDIATION_NETWORK] as? AdSystem

fun AdRequest.Builder.setMediationNetwork(mediationNetwork: AdSystem?) {
    if (mediationNetwork != null) {
        additionalData[MEDIATION_NETWORK] = mediationNetwork
    }
}

@InternalAPI
val AdRequest.Builder.mediationNetwork: AdSystem?
    get() = additionalData[MEDIATION_NETWORK] as? AdSystem

@InternalAPI
val AdRequest.isHardwareAccelerated: Boolean?
    get() = additionalData[HARDWARE_ACCELERATED] as? Boolean

fun AdRequest.Builder.setHardwareAccelerated(isHardwareAccelerated: Boolean?) {
    if (isHardwareAccelerated != null) {
        additionalData[HARDWARE_ACCELERATED] = isHardwareAccelerated
    }
}

@InternalAPI
val AdRequest.Builder.isHardwareAccelerated: Boolean?
    get() = additionalData[HARDWARE_ACCELERATED] as? Boolean

/**
 * Read-only here, since this file has no setter for the placement key.
 */
@InternalAPI
val AdRequest.placement: String?
    get() = additionalData[PLACEMENT] as? String

@InternalAPI
val AdRequest.instanceName: String?
    get() = additionalData[INSTANCE_NAME] as? String

fun AdRequest.Builder.setInstanceName(instanceName: String?) {
    // setInstanceName("") keeps whatever instanceName was already stored.
    if (!instanceName.isNullOrEmpty()) {
        additionalData[INSTANCE_NAME] = instanceName
    }
}

@InternalAPI
val AdRequest.Builder.instanceName: String?
    get() = additionalData[INSTANCE_NAME] as? String
