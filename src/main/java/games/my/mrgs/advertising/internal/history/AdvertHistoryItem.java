package games.my.mrgs.advertising.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

/**
 * One shown campaign or roller and when it was shown (unix seconds). Stored as
 * {campaignId, type, viewTime}; the same map goes to the server with each request.
 */
public class AdvertHistoryItem {

    public enum CampaignType {
        ROLLER, STATIC, VIDEO
    }

    @NonNull
    public final String campaignId;
    @Nullable
    public final CampaignType campaignType;
    public final int viewTimeSeconds;

    private AdvertHistoryItem(@NonNull String campaignId, @Nullable CampaignType campaignType, int viewTimeSeconds) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.viewTimeSeconds = viewTimeSeconds;
    }

    @NonNull
    public static AdvertHistoryItem create(@NonNull String campaignId, @NonNull CampaignType type, @NonNull Integer time) {
        return new AdvertHistoryItem(campaignId, type, time);
    }

    /**
     * An unknown type reads as null; a missing time as 0, which the manager prunes as outdated.
     */
    @NonNull
    public static AdvertHistoryItem fromMRGSMap(@NonNull MRGSMap map) {
        CampaignType type = null;
        for (CampaignType value : CampaignType.values()) {
            if (value.name().equals(String.valueOf(map.get("type")))) {
                type = value;
            }
        }
        Object time = map.get("viewTime");
        return new AdvertHistoryItem(String.valueOf(map.get("campaignId")), type,
                time instanceof Number ? ((Number) time).intValue() : 0);
    }

    @NonNull
    public MRGSMap toMRGSMap() {
        return new MRGSMap()
                .addObject("campaignId", campaignId)
                .addObject("type", campaignType == null ? "" : campaignType.name())
                .addObject("viewTime", viewTimeSeconds);
    }
}
