// Stand-in for the ironSource ads SDK's banner info (an ad service, not served here).
package com.unity3d.ironsourceads.banner;

public final class BannerAdInfo {
    private final String adId;
    private final String instanceId;

    BannerAdInfo(String adId, String instanceId) {
        this.adId = adId;
        this.instanceId = instanceId;
    }

    public String getAdId() { return adId; }

    @Override
    public String toString() { return "BannerAdInfo(adId=" + adId + ", instanceId=" + instanceId + ")"; }
}
