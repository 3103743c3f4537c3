/*
 * Reads an advertising id and a limit-ad-tracking flag from Settings.Secure and caches them in
 * volatile fields, using double-checked locking on the object. isAvailable probes the settings
 * once and keeps the answer. getInfo reads both settings once and caches the Info. getId and hasId
 * only look at that cache, so they return null and false until getInfo has succeeded.
 */
package games.my.mrgs.internal.identifier.advertising

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings

import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.identifier.IdClient

internal object AmazonAdvertisingIdClient : IdClient {

    private class AmazonInfo(private val vendorId: String, override val isLimitAdTrackingEnabled: Boolean) : IdClient.Info {
        override val id: String
            get() = vendorId

        public override fun toString(): String {
            return "AmazonInfo.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}'
        }
    }

    @Volatile
    private var cachedInfo: IdClient.Info? = null

    @Volatile
    private var cachedAvailable: Boolean? = null

    /**
     * Only getInt can throw SettingNotFoundException here, because getString returns null for a
     * missing id. So availability depends on the limit setting alone, and the cached answer hides
     * any later change to the settings.
     */
    override fun isAvailable(context: Context): Boolean =
        cachedAvailable ?: synchronized(this) {
            cachedAvailable ?: try {
                context.contentResolver.let {
                    Settings.Secure.getString(it, AMAZON_AD_ID_KEY)
                    Settings.Secure.getInt(it, AMAZON_LIMIT_TRACK_KEY)
                }
                true.also { cachedAvailable = it }
            } catch (e: Settings.SettingNotFoundException) {
                MRGSLog.warning("AFID is not available, cause: $e")
                false.also { cachedAvailable = it }
            }
        }

    @Throws(Exception::class, Settings.SettingNotFoundException::class)
    override fun getInfo(context: Context): IdClient.Info {
        MRGSLog.function()
        return cachedInfo ?: synchronized(this) {
            cachedInfo ?: context.contentResolver.let {
                // A missing id setting becomes an empty string, so a cached Info never has a null
                // id.
                val advertisingId = Settings.Secure.getString(it, AMAZON_AD_ID_KEY) ?: ""
                // Only the value 1 means limited, and any other integer gives false. If the
                // setting is missing, getInt throws before anything is cached, so the next call
                // reads the settings again.
                val isLimitAdTracking = Settings.Secure.getInt(it, AMAZON_LIMIT_TRACK_KEY) == 1
                AmazonInfo(advertisingId, isLimitAdTracking).also { cached ->
                    cachedInfo = cached
                }
            }
        }
    }

    override fun getId(): String? = cachedInfo?.id
    /**
     * This is true once getInfo has cached an Info, even when its id is an empty string.
     */
    override fun hasId(): Boolean = cachedInfo?.id != null

    private const val AMAZON_AD_ID_KEY = "advertising_id"
    private const val AMAZON_LIMIT_TRACK_KEY = "limit_ad_tracking"
}
