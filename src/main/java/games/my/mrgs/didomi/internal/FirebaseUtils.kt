/*
 * Drives Firebase Analytics only through reflection, so this code runs whether or not that library
 * is present. Each public function fetches the FirebaseAnalytics instance for a Context and
 * invokes one method on it. The private helpers resolve that instance and the consent enum
 * constants by name. Every reflective step catches Throwable and logs it, so a missing class or
 * constant becomes a null or a skipped call rather than an exception.
 */
package games.my.mrgs.didomi.internal

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.internal.MRGSReflection

private const val CLASS_FIREBASE_ANALYTICS = "com.google.firebase.analytics.FirebaseAnalytics"

/**
 * Nested enums are looked up by binary name, FirebaseAnalytics$ConsentStatus, so the dollar sign
 * is escaped to stay literal.
 */
private const val ENUM_CONSENT_STATUS = "${ CLASS_FIREBASE_ANALYTICS }\$ConsentStatus"

private const val ENUM_CONSENT_TYPE = "${ CLASS_FIREBASE_ANALYTICS }\$ConsentType"

// Checked once whether the Firebase Analytics class is on the classpath
val isFirebaseAnalyticsLibAvailable: Boolean by lazy {
    try {
        Class.forName(CLASS_FIREBASE_ANALYTICS)
        true
    } catch (cause: Throwable) {
        false
    }
}

/**
 * Returns null, after logging, when the static getInstance call throws.
 */
private fun getInstance(context: Context): Any? {
    return try {
        MRGSReflection.invokeStaticMethodWithResult(
            CLASS_FIREBASE_ANALYTICS,
            "getInstance",
            arrayOf(Context::class.java),
            context,
        )
    } catch (cause: Throwable) {
        Log.e("MRGSDidomi", "Couldn't call FirebaseAnalytics#getInstance(Context)", cause)
        return null
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun setFirebaseAnalyticsCollectionEnabled(context: Context, enabled: Boolean) {
    try {
        Log.d("MRGSDidomi", "FirebaseAnalytics#setAnalyticsCollectionEnabled: $enabled")
        MRGSReflection.invokeDynamicMethod(
            getInstance(context),
            "setAnalyticsCollectionEnabled",
            arrayOf(Boolean::class.java),
            enabled,
        )
    } catch (cause: Throwable) {
        Log.e("MRGSDidomi", "FirebaseAnalytics#setAnalyticsCollectionEnabled failed, cause: ", cause)
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun setFirebaseAnalyticsConsent(context: Context, analyticsConsent: Boolean, adConsent: Boolean) {
    // Analytics consent sets ANALYTICS_STORAGE, while ad consent sets AD_STORAGE, AD_USER_DATA and
    // AD_PERSONALIZATION with one shared status. For analyticsConsent=true and adConsent=false,
    // the map holds four entries: one GRANTED and three DENIED.
    val params = mutableMapOf<Any, Any>()
    getConsentStatus(analyticsConsent)?.let {
        // A constant that fails to resolve is left out of the map instead of aborting the whole
        // call.
        getConsentType("ANALYTICS_STORAGE")?.apply { params[ this ] = it }
    }
    getConsentStatus(adConsent)?.let {
        getConsentType("AD_STORAGE")?.apply { params[ this ] = it }
        getConsentType("AD_USER_DATA")?.apply { params[ this ] = it }
        getConsentType("AD_PERSONALIZATION")?.apply { params[ this ] = it }
    }
    // Empty only when every status or type lookup failed.
    if (params.isEmpty()) {
        Log.d("MRGSDidomi", "FirebaseAnalytics#setConsent skipped, cause: params is empty.")
        return
    }
    try {
        Log.d("MRGSDidomi", "FirebaseAnalytics#setConsent: $params")
        MRGSReflection.invokeDynamicMethod(
            getInstance(context),
            "setConsent",
            arrayOf(Map::class.java),
            params,
        )
    } catch (cause: Throwable) {
        Log.e("MRGSDidomi", "FirebaseAnalytics#setConsent failed, cause: ", cause)
    }
}

/**
 * Maps the flag to the GRANTED or DENIED constant, or to null if the enum cannot be read.
 */
private fun getConsentStatus(granted: Boolean): Any? {
    return try {
        MRGSReflection.getEnumValue(
            ENUM_CONSENT_STATUS,
            if (granted) "GRANTED" else "DENIED",
        )
    } catch (cause: Throwable) {
        Log.e("MRGSDidomi", "Couldn't get FirebaseAnalytics.ConsentStatus", cause)
        return null
    }
}

private fun getConsentType(type: String): Any? {
    return try {
        MRGSReflection.getEnumValue(
            ENUM_CONSENT_TYPE,
            type,
        )
    } catch (cause: Throwable) {
        Log.e("MRGSDidomi", "Couldn't get FirebaseAnalytics.ConsentType", cause)
        return null
    }
}
