/*
 * Known stores with their string id and the platform each serves.
 */
package games.my.mrgs.internal.store

import games.my.mrgs.MRGSPlatform

internal enum class StoreId(val id: String, val targetPlatform: MRGSPlatform) {
    GOOGLE_PLAY_STORE("googlePlayStore", MRGSPlatform.ANDROID),
}
