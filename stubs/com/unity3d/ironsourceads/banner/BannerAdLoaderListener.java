// Stand-in for the ironSource ads SDK's banner load listener (an ad service, not served here).
package com.unity3d.ironsourceads.banner;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerAdLoaderListener {
    void onBannerAdLoaded(BannerAdView bannerAdView);
    void onBannerAdLoadFailed(IronSourceError error);
}
