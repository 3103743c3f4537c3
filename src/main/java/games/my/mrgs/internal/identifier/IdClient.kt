package games.my.mrgs.internal.identifier

import android.content.Context

/** A source of a device identifier (advertising id or vendor id). */
interface IdClient {
    fun isAvailable(context: Context): Boolean

    /** The id fetched last by getInfo, or null. */
    fun getId(): String?

    fun hasId(): Boolean

    /** Fetches the id (may block; call off the main thread). */
    @Throws(Exception::class)
    fun getInfo(context: Context): Info

    interface Info {
        val id: String?
        val isLimitAdTrackingEnabled: Boolean
    }

    companion object {
        /** Ids that stand for "no id" (zeroed advertising ids). */
        @JvmField
        val INVALID_IDS: Collection<String> = setOf("", "00000000-0000-0000-0000-000000000000", "0000000000000000")
    }
}
