// Stand-in for the AppLovin SDK (an ad service, not served here): what MAX hands an adapter's load and show.
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterResponseParameters {
    private final String adUnitId;
    private final String thirdPartyAdPlacementId;
    private final String bidResponse;
    private final long bidExpirationMillis;

    public MaxAdapterResponseParameters(String adUnitId, String thirdPartyAdPlacementId, String bidResponse, long bidExpirationMillis) {
        this.adUnitId = adUnitId;
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.bidResponse = bidResponse;
        this.bidExpirationMillis = bidExpirationMillis;
    }

    public String getAdUnitId() { return adUnitId; }
    public String getThirdPartyAdPlacementId() { return thirdPartyAdPlacementId; }
    public String getBidResponse() { return bidResponse; }
    public long getBidExpirationMillis() { return bidExpirationMillis; }
}
