package com.ironsource.adapters.custom.mrgs

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import games.my.mrgs.MRGService
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.internal.MRGSAdvertImpl
import org.json.JSONObject

/**
 * The MRGS network under LevelPlay (created by the SDK by class name): it holds the dashboard's app
 * settings and the one video-only advert slot its rewarded units play.
 */
class MRGSCustomAdapter : BaseAdapter() {
    var appSettings: JSONObject? = null
        private set

    val rewardedVideoAdvert: MRGSAdvert by lazy { MRGSAdvertImpl(MRGService.getAppContext(), true, REWARDED_SLOT_ID) }

    fun setAppSettings(settings: JSONObject?) {
        appSettings = settings
    }

    private companion object {
        const val REWARDED_SLOT_ID = 7001
    }
}
