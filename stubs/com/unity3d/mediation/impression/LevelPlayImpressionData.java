// Stand-in for the LevelPlay SDK's impression data (an ad service, not served here).
package com.unity3d.mediation.impression;

import com.unity3d.mediation.LevelPlayAdInfo;

public final class LevelPlayImpressionData {
    private final LevelPlayAdInfo info;

    public LevelPlayImpressionData(LevelPlayAdInfo info) {
        this.info = info;
    }

    public String getAuctionId() { return info.getAuctionId(); }
    public String getAdFormat() { return info.getAdFormat(); }
    public String getAdNetwork() { return info.getAdNetwork(); }
    public Double getRevenue() { return info.getRevenue(); }

    @Override
    public String toString() { return "LevelPlayImpressionData(" + info + ")"; }
}
