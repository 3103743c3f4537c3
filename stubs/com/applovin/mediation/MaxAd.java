// Stand-in for the AppLovin SDK (an ad service, not served here): a MAX ad.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
    String getNetworkName();
}
