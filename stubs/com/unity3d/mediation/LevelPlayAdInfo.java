// Stand-in for the LevelPlay SDK's ad info (an ad service, not served here).
package com.unity3d.mediation;


/**
 * Holds only five values, whereas the SDK's ad info also reports fields such as the instance,
 * country, placement and precision.
 */
public final class LevelPlayAdInfo {
    private final String auctionId;
    private final String adUnitId;
    private final String adFormat;
    private final String adNetwork;
    private final Double revenue;

    public LevelPlayAdInfo(String auctionId, String adUnitId, String adFormat, String adNetwork, Double revenue) {
        this.auctionId = auctionId;
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }


    public String getAuctionId() { return auctionId; }
    public String getAdUnitId() { return adUnitId; }
    public String getAdFormat() { return adFormat; }
    public String getAdNetwork() { return adNetwork; }
    public Double getRevenue() { return revenue; }

    @Override
    public String toString() { return "LevelPlayAdInfo(" + auctionId + ", " + adUnitId + ", " + adNetwork + ", " + revenue + ")"; }
}
