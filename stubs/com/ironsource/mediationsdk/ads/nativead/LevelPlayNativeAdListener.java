// Stand-in for the ironSource SDK's native ad listener (an ad service, not served here).
package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayNativeAdListener {
    void onAdLoaded(LevelPlayNativeAd nativeAd, AdInfo adInfo);
    void onAdLoadFailed(LevelPlayNativeAd nativeAd, IronSourceError error);
    void onAdClicked(LevelPlayNativeAd nativeAd, AdInfo adInfo);
    void onAdImpression(LevelPlayNativeAd nativeAd, AdInfo adInfo);
}
