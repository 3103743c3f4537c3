// Stand-in for the LevelPlay SDK's rewarded ad (an ad service, not served here). It fetches and
// draws nothing: after LevelPlay.init a load fills; a show reports display, the impression, the
// reward and close. Before init a load fails (code 508); a show with nothing loaded fails (509).
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.UUID;

public class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private LevelPlayImpressionDataListener impressionListener;
    private LevelPlayAdInfo loaded;

    /**
     * The config, and with it any bid floor, is ignored.
     */
    public LevelPlayRewardedAd(String adUnitId, Config config) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener listener) { this.listener = listener; }
    public void setImpressionDataListener(LevelPlayImpressionDataListener l) { impressionListener = l; }
    public boolean isAdReady() { return loaded != null; }

    public void loadAd() {
        LevelPlayRewardedAdListener l = listener;
        if (!LevelPlay.isInitialized()) {
            if (l != null) l.onAdLoadFailed(new LevelPlayAdError(508, "LevelPlay is not initialized"));
            return;
        }
        loaded = new LevelPlayAdInfo(UUID.randomUUID().toString(), adUnitId, "rewarded_video", "ironSource",
            Double.parseDouble(System.getProperty("standin.levelplay.revenue", "0.003")));
        if (l != null) l.onAdLoaded(loaded);
    }

    /**
     * The activity goes unused, and the ad closes at once without anything being drawn.
     */
    public void showAd(Activity activity, String placementName) {
        LevelPlayRewardedAdListener l = listener;
        LevelPlayAdInfo info = loaded;
        loaded = null;
        if (info == null) {
            if (l != null) l.onAdDisplayFailed(new LevelPlayAdError(509, "No ads to show"), null);
            return;
        }
        if (l != null) l.onAdDisplayed(info);
        LevelPlay.impression(new LevelPlayImpressionData(info), impressionListener);
        if (l != null) {
            // The reward is named after the placement with an amount of 1, whereas the SDK grants
            // the placement's configured reward.
            l.onAdRewarded(new LevelPlayReward(placementName != null ? placementName : "Reward", 1), info);
            l.onAdClosed(info);
        }
    }

    public static final class Config {
        public static final class Builder {
            public Builder setBidFloor(double floor) { return this; }
            public Config build() { return new Config(); }
        }
    }
}
