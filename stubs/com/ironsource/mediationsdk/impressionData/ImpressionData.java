// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.impressionData), not served here:
// the revenue record of one shown ad.
package com.ironsource.mediationsdk.impressionData;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

/**
 * Every getter except getPlacement reads through the AdInfo given here, whereas the SDK's own
 * class is filled from the impression's JSON.
 */
public class ImpressionData {
    private final AdInfo adInfo;
    private final String placement;

    public ImpressionData(AdInfo adInfo, String placement) {
        this.adInfo = adInfo;
        this.placement = placement;
    }

    public Double getRevenue() { return adInfo.getRevenue(); }
    public Double getLifetimeRevenue() { return adInfo.getLifetimeRevenue(); }
    public String getAdNetwork() { return adInfo.getAdNetwork(); }
    public String getAdUnit() { return adInfo.getAdUnit(); }
    public String getCountry() { return adInfo.getCountry(); }
    public String getInstanceId() { return adInfo.getInstanceId(); }
    public String getInstanceName() { return adInfo.getInstanceName(); }
    public String getPlacement() { return placement; }
    public String getEncryptedCPM() { return adInfo.getEncryptedCPM(); }
    public String getSegmentName() { return adInfo.getSegmentName(); }
    public String getAb() { return adInfo.getAb(); }
    public String getAuctionId() { return adInfo.getAuctionId(); }
    public String getPrecision() { return adInfo.getPrecision(); }
}
