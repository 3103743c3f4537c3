package com.ironsource.adapters.custom.apptimism

import android.util.Log
import com.braviria.Braviria
import com.braviria.ads.AptError
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import games.my.mrgs.MRGService
import org.json.JSONObject

/**
 * The Braviria network under LevelPlay (created by the SDK by class name): the app settings' "appId"
 * starts the Braviria SDK once.
 */
class BraviriaCustomAdapter : BaseAdapter() {
    fun setAppSettings(settings: JSONObject?) {
        val appId = settings?.optString("appId").orEmpty()
        if (appId.isEmpty() || Braviria.instance.isInitialized()) return
        log(TAG, "Initializing Braviria SDK")
        Braviria.instance.initialize(MRGService.getAppContext(), appId)
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(tag: String, message: String, error: AptError) {
        Log.w(tag, message, error)
    }

    private companion object {
        const val TAG = "BraviriaCustomAdapter"
    }
}
