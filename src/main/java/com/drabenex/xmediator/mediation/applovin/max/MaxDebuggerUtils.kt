/*
 * Opens the AppLovin MAX creative or mediation debugger from a context. Each function looks up the
 * SDK instance on every call, and when getInstance returns null it only logs a warning under the
 * MAX debugger category.
 */
package com.drabenex.xmediator.mediation.applovin.max

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.maxDebugger

fun openCreativeDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk != null) {
        // The creative debugger setting is switched on before showing, so the call works even if
        // the setting was off.
        sdk.settings.isCreativeDebuggerEnabled = true
        sdk.showCreativeDebugger()
    } else {
        XMediatorLogger.warning(Category.maxDebugger) {
            "Could not open MAX Creative Debugger. You need to load an ad to ensure MAX's SDK is initialized."
        }
    }
}

fun openMediationDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk != null) {
        sdk.showMediationDebugger()
    } else {
        XMediatorLogger.warning(Category.maxDebugger) {
            "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized."
        }
    }
}
