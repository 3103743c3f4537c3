package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.mediation.AdapterBannerSizeResolver
import com.drabenex.xmediator.core.utils.logging.Category
import java.util.Locale
import okhttp3.Interceptor

/** Maps ad networks to the package prefixes of their classes. */
interface AdNetworkCatalog

data class NetworkPackageRule(val network: String, val prefixes: Set<String>)

enum class AppVisibility { FOREGROUND, BACKGROUND }

enum class LifecycleStatus { RESUMED, PAUSED, CREATED, UNKNOWN }

enum class AttributeKey { CONNECTION_TYPE, LIFECYCLE_APP_VISIBILITY, LIFECYCLE_STATUS }

/** What an attribute provider may read; the lifecycle attributes need nothing from it. */
class AttributeContext

/** Supplies attributes that go with the SDK's requests. */
interface AttributeProvider {
    fun buildLifecycleAttributes(context: AttributeContext): Map<*, *>
    fun initialize(application: Application)
    fun close()
}

object LocaleStrings {
    /** "LIFECYCLE_STATUS" becomes the key "lifecycle_status". */
    @JvmStatic
    fun toKey(locale: Locale, name: String, keyLocale: Locale): String = name.lowercase(keyLocale)
}

fun interface BannerSizeSource {
    fun resolveSize(maxWidth: Int?): Banner.Size
}

/** Asks the networks for an adaptive banner height. */
interface BannerSizeProvider : AdapterBannerSizeResolver

object BannerLogTags {
    @JvmField
    val tag = Category("Banner")
}

/** One interceptor of an InterceptorChain; entries run in ascending order. */
class InterceptorEntry(@JvmField val order: Int, @JvmField val interceptor: Interceptor) : Comparable<InterceptorEntry> {
    override fun compareTo(other: InterceptorEntry): Int = order.compareTo(other.order)
}
