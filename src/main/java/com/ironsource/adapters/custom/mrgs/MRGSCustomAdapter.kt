package com.ironsource.adapters.custom.mrgs

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import games.my.mrgs.MRGService
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.internal.MRGSAdvertImpl
import org.json.JSONObject

/**
 * The MRGS network under LevelPlay (created by the SDK by class name): the dashboard's app settings
 * name the SDK's video-only advert slot ("advertisingId") that its rewarded units play.
 */
class MRGSCustomAdapter : BaseAdapter() {
    var rewardedVideoAdvert: MRGSAdvert? = null
        private set

    fun setAppSettings(settings: JSONObject?) {
        if (rewardedVideoAdvert != null || settings?.has("advertisingId") != true) return
        rewardedVideoAdvert = MRGSAdvertImpl(MRGService.getAppContext(), true, settings.getInt("advertisingId"))
    }
}
