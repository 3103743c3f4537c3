package com.weldedor.android.xmediator.core.debuggingsuite.debug

/** Developer overrides set from the debugging suite; null leaves the app's setting. */
object DeveloperSettingsHelper {
    @Volatile
    var overrideTestMode: Boolean? = null
}
