/*
 * Factory functions that build the SDK's public services over the shared core. Each function
 * builds a new instance on every call. The user properties service wraps the one store held by
 * CoreDependencies, so every service built here reads and writes the same properties.
 */
package com.weldedor.android.xmediator.core.di

import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.UserPropertiesService
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.internal.CoreDependencies

/** Builds the public services over the shared core. */
object DIComponent {
    /**
     * Every call wraps the same process-wide store, so changes made through one instance are
     * visible through the others.
     */
    fun provideUserPropertiesService() = UserPropertiesService(CoreDependencies.userPropertiesStore)
    fun provideInterstitialAds() = InterstitialAds()
    fun provideRewardedAds() = RewardedAds()
    fun provideAppOpenAds() = AppOpenAds()
    fun provideBannerAds() = BannerAds()
    fun provideNativeAds() = NativeAds()
    /**
     * An anonymous object that overrides nothing, so every call goes to the interface's own member
     * bodies, if it has any.
     */
    fun provideCMPProviderService(): CMPProviderService = object : CMPProviderService {}
    fun provideEventTracker(): EventTracker = object : EventTracker {}
}
