package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

fun interface AdapterRewardListener {
    fun onEarnReward()
}

/** A full-screen ad that also grants a reward. */
abstract class RewardedAdapter : InterstitialAdapter() {
    var rewardListener: AdapterRewardListener? = null
}
