/*
 * Gives the core interstitial, rewarded and banner adapter types local names here; each alias is
 * the same type, not a subtype.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

typealias MediationInterstitialAdapter = InterstitialAdapter
typealias MediationRewardedAdapter = RewardedAdapter
typealias MediationBannerAdapter = BannerAdapter
