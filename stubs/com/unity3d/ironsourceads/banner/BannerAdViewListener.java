// Stand-in for the ironSource ads SDK's banner view listener (an ad service, not served here).
package com.unity3d.ironsourceads.banner;

public interface BannerAdViewListener {
    void onBannerAdClicked(BannerAdView bannerAd);
    void onBannerAdShown(BannerAdView bannerAd);
}
