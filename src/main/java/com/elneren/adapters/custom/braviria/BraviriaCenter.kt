package com.elneren.adapters.custom.braviria

import android.content.Context
import android.util.Log
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.braviria.ads.AptError
import com.braviria.internal.mediation.MediationAdapter

/** The Braviria SDK as the MAX adapters see it: one SDK bridge for all adapter instances. */
object BraviriaCenter {
    private val sdk: MediationAdapter = MediationAdapter.newAdapter()

    val isInitialized: Boolean get() = sdk.isInitialized()

    val sdkVersion: String get() = sdk.getVersion()

    fun initialize(context: Context, appId: String) = sdk.initialize(context, appId)

    /** Passes on only the privacy flags MAX knows; unknown ones leave the SDK's value. */
    fun updateUserPrivacySettings(parameters: MaxAdapterInitializationParameters?) {
        parameters?.hasUserConsent()?.let { sdk.setConsent(it) }
        parameters?.isDoNotSell?.let { sdk.setDoNotSell(it) }
        parameters?.isAgeRestrictedUser?.let { sdk.setAgeRestrictedUser(it) }
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(tag: String, message: String, error: Throwable) {
        Log.w(tag, message, error)
    }
}

/** Braviria's codes: 1 not initialized, 2 bad request (instance name), 4 nothing to show; else no fill. */
fun AptError.toApplovinError(): MaxAdapterError = when (code) {
    1 -> MaxAdapterError.NOT_INITIALIZED
    2 -> MaxAdapterError.INVALID_CONFIGURATION
    else -> MaxAdapterError(code, message)
}
