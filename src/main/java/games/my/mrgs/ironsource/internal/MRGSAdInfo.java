/*
 * Keeps a fixed record of one IronSource ad impression (auction, unit, network, instance, pricing
 * and revenue) that can be turned into JSON and read back from it. One constructor takes the
 * values from an SDK AdInfo and the other from a JSONObject. toJson writes the same key constants
 * that the JSON constructor reads, so a record written by toJson and parsed again yields the same
 * values. Storage uses that pair to keep the last loaded rewarded ad between sessions.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is final and is set once by one of the two constructors, so an instance never
 * changes after it is built.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSAdInfo {
    /**
     * These key names are shared by the JSON constructor and toJson, and they are also the format
     * of JSON already saved; renaming one makes older saved records read back that field as empty
     * or zero.
     */
    private final static String J_AUCTION_ID = "auctionId";
    private final static String J_AD_UNIT = "adUnit";
    private final static String J_COUNTRY = "country";
    private final static String J_AB = "ab";
    private final static String J_SEGMENT_NAME = "segmentName";
    private final static String J_AD_NETWORK = "adNetwork";
    private final static String J_INSTANCE_NAME = "instanceName";
    private final static String J_INSTANCE_ID = "instanceId";
    private final static String J_PRECISION = "precision";
    private final static String J_ENCRYPTED_CPM = "encryptedCPM";
    private final static String J_REVENUE = "revenue";
    private final static String J_LIFETIME_REVENUE = "lifetimeRevenue";

    private final String auctionId;
    private final String adUnit;
    private final String country;
    private final String ab;
    private final String segmentName;
    private final String adNetwork;
    private final String instanceName;
    private final String instanceId;
    private final String precision;
    private final String encryptedCPM;
    private final double revenue;
    private final double lifetimeRevenue;

    /**
     * Calls each AdInfo getter once, here, so the record holds what the SDK reported at this
     * moment and never asks adInfo again.
     */
    MRGSAdInfo(@NonNull AdInfo adInfo) {
        auctionId = adInfo.getAuctionId();
        adUnit = adInfo.getAdUnit();
        country = adInfo.getCountry();
        ab = adInfo.getAb();
        segmentName = adInfo.getSegmentName();
        adNetwork = adInfo.getAdNetwork();
        instanceName = adInfo.getInstanceName();
        instanceId = adInfo.getInstanceId();
        precision = adInfo.getPrecision();
        encryptedCPM = adInfo.getEncryptedCPM();
        revenue = adInfo.getRevenue();
        lifetimeRevenue = adInfo.getLifetimeRevenue();
    }

    @SuppressWarnings("WeakerAccess")
    MRGSAdInfo(@NonNull JSONObject json) {
        auctionId = json.optString(J_AUCTION_ID);
        adUnit = json.optString(J_AD_UNIT);
        country = json.optString(J_COUNTRY);
        ab = json.optString(J_AB);
        segmentName = json.optString(J_SEGMENT_NAME);
        adNetwork = json.optString(J_AD_NETWORK);
        instanceName = json.optString(J_INSTANCE_NAME);
        instanceId = json.optString(J_INSTANCE_ID);
        precision = json.optString(J_PRECISION);
        encryptedCPM = json.optString(J_ENCRYPTED_CPM);
        revenue = json.optDouble(J_REVENUE, 0d);
        lifetimeRevenue = json.optDouble(J_LIFETIME_REVENUE, 0d);
    }

    public @NonNull String getAb() {
        return ab;
    }

    public @NonNull String getAdNetwork() {
        return adNetwork;
    }

    public @NonNull String getAdUnit() {
        return adUnit;
    }

    public @NonNull String getAuctionId() {
        return auctionId;
    }

    public @NonNull String getCountry() {
        return country;
    }

    public @NonNull String getEncryptedCPM() {
        return encryptedCPM;
    }

    public @NonNull String getInstanceId() {
        return instanceId;
    }

    public @NonNull String getInstanceName() {
        return instanceName;
    }

    @SuppressWarnings("unused")
    public double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    public @NonNull String getPrecision() {
        return precision;
    }

    public double getRevenue() {
        return revenue;
    }

    public @NonNull String getSegmentName() {
        return segmentName;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(J_AUCTION_ID, auctionId);
        json.put(J_AD_UNIT, adUnit);
        json.put(J_COUNTRY, country);
        json.put(J_AB, ab);
        json.put(J_SEGMENT_NAME, segmentName);
        json.put(J_AD_NETWORK, adNetwork);
        json.put(J_INSTANCE_NAME, instanceName);
        json.put(J_INSTANCE_ID, instanceId);
        json.put(J_PRECISION, precision);
        json.put(J_ENCRYPTED_CPM, encryptedCPM);
        json.put(J_REVENUE, revenue);
        json.put(J_LIFETIME_REVENUE, lifetimeRevenue);
        return json;
    }

    @Override
    public @NonNull String toString() {
        return "MRGSAdInfo{" +
                "auctionId='" + auctionId + '\'' +
                ", adUnit='" + adUnit + '\'' +
                ", country='" + country + '\'' +
                ", ab='" + ab + '\'' +
                ", segmentName='" + segmentName + '\'' +
                ", adNetwork='" + adNetwork + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", precision='" + precision + '\'' +
                ", encryptedCPM='" + encryptedCPM + '\'' +
                ", revenue=" + revenue +
                ", lifetimeRevenue=" + lifetimeRevenue +
                '}';
    }
}
