package com.drabenex.xmediator.mediation.levelplay.aps

import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import com.unity3d.mediation.LevelPlay

/** Hands the APS response held for a slot (MaxMediationAPS is the app's APS mailbox) to LevelPlay as its "APS" network data. */
object LevelPlayMediationAPS {
    fun setLevelPlayAPSNetworkDataFor(slotId: String?) {
        val (key, value) = slotId?.let { MaxMediationAPS.popResponseFor(it) } ?: return
        LevelPlay.setNetworkData("APS", mapOf("slot_id" to slotId, key to value))
    }
}
