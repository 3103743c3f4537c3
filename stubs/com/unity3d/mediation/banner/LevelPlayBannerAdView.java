// Stand-in for the LevelPlay SDK's banner view (an ad service, not served here): an empty view of
// the banner's size. After LevelPlay.init a load fills, is displayed and makes an impression; a tap
// reports a click and leaving the app. Before init a load fails (code 508).
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayImpressionDataListener impressionListener;
    private LevelPlayAdInfo info;
    private boolean autoRefresh = true;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
        float d = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (config.size.getWidth() * d));
        setMinimumHeight((int) (config.size.getHeight() * d));
        setOnClickListener(v -> {
            if (listener != null && info != null) {
                listener.onAdClicked(info);
                listener.onAdLeftApplication(info);
            }
        });
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) { this.listener = listener; }
    public void setImpressionDataListener(LevelPlayImpressionDataListener l) { impressionListener = l; }
    /**
     * This is only a flag here, and nothing is ever refreshed; the SDK reloads the banner on a
     * timer while refresh is on.
     */
    public void resumeAutoRefresh() { autoRefresh = true; }
    public void pauseAutoRefresh() { autoRefresh = false; }
    public boolean isAutoRefreshOn() { return autoRefresh; }
    public String getPlacementName() { return config.placementName; }

    public void loadAd() {
        if (listener == null) return;
        if (!LevelPlay.isInitialized()) {
            listener.onAdLoadFailed(new LevelPlayAdError(508, "LevelPlay is not initialized"));
            return;
        }
        // Every load gets the same revenue, read from a system property, rather than a value from
        // an auction.
        info = new LevelPlayAdInfo(java.util.UUID.randomUUID().toString(), adUnitId, "banner", "ironSource",
            Double.parseDouble(System.getProperty("standin.levelplay.revenue", "0.003")));
        listener.onAdLoaded(info);
        listener.onAdDisplayed(info);
        LevelPlay.impression(new LevelPlayImpressionData(info), impressionListener);
    }

    public void destroy() {
        listener = null;
        impressionListener = null;
    }

    public static final class Config {
        final LevelPlayAdSize size;
        final String placementName;

        Config(LevelPlayAdSize size, String placementName) {
            this.size = size;
            this.placementName = placementName;
        }

        public static final class Builder {
            private LevelPlayAdSize size = LevelPlayAdSize.BANNER;
            private String placementName;

            public Builder setAdSize(LevelPlayAdSize size) { this.size = size; return this; }
            /**
             * The floor is dropped here, whereas the SDK sends it with the request.
             */
            public Builder setBidFloor(double floor) { return this; }
            public Builder setPlacementName(String name) { placementName = name; return this; }
            public Config build() { return new Config(size, placementName); }
        }
    }
}
