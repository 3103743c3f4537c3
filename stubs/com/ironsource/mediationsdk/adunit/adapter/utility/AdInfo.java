// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo),
// not served here: what the SDK tells about a loaded ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String auctionId;
    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final String instanceId;
    private final String country;
    private final double revenue;
    private final double lifetimeRevenue;
    private final String segmentName;

    public AdInfo(String auctionId, String adUnit, String adNetwork, String instanceName, String instanceId,
                  String country, double revenue, double lifetimeRevenue, String segmentName) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.instanceId = instanceId;
        this.country = country;
        this.revenue = revenue;
        this.lifetimeRevenue = lifetimeRevenue;
        this.segmentName = segmentName;
    }

    public String getAuctionId() { return auctionId; }
    public String getAdUnit() { return adUnit; }
    public String getAdNetwork() { return adNetwork; }
    public String getInstanceName() { return instanceName; }
    public String getInstanceId() { return instanceId; }
    public String getCountry() { return country; }
    /**
     * The A/B group, precision and encrypted CPM are constants in this stub; the SDK reports them
     * for each ad.
     */
    public String getAb() { return "A"; }
    public String getSegmentName() { return segmentName; }
    public String getPrecision() { return "BID"; }
    public String getEncryptedCPM() { return ""; }
    public Double getRevenue() { return revenue; }
    public Double getLifetimeRevenue() { return lifetimeRevenue; }
}
