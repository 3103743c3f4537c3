// Stand-in for the ironSource SDK's native ad (an ad service, not served here). It fetches and draws
// nothing: after LevelPlay.init a load fills with placeholder text (a title and a call to action);
// registering the app's views makes the impression. Before init a load fails (code 508).
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlay;

import java.util.UUID;

public class LevelPlayNativeAd {
    private final String placementName;
    private LevelPlayNativeAdListener listener;
    private AdInfo info;
    private NativeAdViewBinder binder;

    private LevelPlayNativeAd(String placementName, LevelPlayNativeAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void setListener(LevelPlayNativeAdListener listener) { this.listener = listener; }
    public String getTitle() { return info != null ? "Sponsored" : null; }
    /**
     * Body, advertiser and icon stay null even after a load in this stub, while the SDK returns
     * the assets the network supplies.
     */
    public String getBody() { return null; }
    public String getAdvertiser() { return null; }
    public String getCallToAction() { return info != null ? "Open" : null; }
    public Image getIcon() { return null; }
    public NativeAdViewBinder getNativeAdViewBinder() { return binder; }

    public void loadAd() {
        LevelPlayNativeAdListener l = listener;
        if (!LevelPlay.isInitialized()) {
            if (l != null) l.onAdLoadFailed(this, new IronSourceError(508, "LevelPlay is not initialized"));
            return;
        }
        double revenue = Double.parseDouble(System.getProperty("standin.levelplay.revenue", "0.003"));
        info = new AdInfo(UUID.randomUUID().toString(), "native_ad", "ironSource", placementName, "0", "US", revenue, revenue, "");
        if (l != null) l.onAdLoaded(this, info);
    }

    public void destroyAd() {
        info = null;
        binder = null;
    }

    void register(NativeAdLayout layout) {
        binder = new NativeAdViewBinder(layout, new NativeAdViewHolder(layout.mediaView));
        if (layout.callToActionView != null) {
            layout.callToActionView.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this, info);
            });
        }
        if (listener != null) listener.onAdImpression(this, info);
    }

    public static final class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) { this.drawable = drawable; }
        public Drawable getDrawable() { return drawable; }
    }

    public static final class NativeAdViewHolder {
        private final ViewGroup mediaView;

        NativeAdViewHolder(ViewGroup mediaView) { this.mediaView = mediaView; }
        public ViewGroup getMediaView() { return mediaView; }
    }

    public static final class NativeAdViewBinder {
        private final ViewGroup networkNativeAdView;
        private final NativeAdViewHolder holder;

        NativeAdViewBinder(ViewGroup view, NativeAdViewHolder holder) {
            networkNativeAdView = view;
            this.holder = holder;
        }

        public ViewGroup getNetworkNativeAdView() { return networkNativeAdView; }
        public NativeAdViewHolder getNativeAdViewHolder() { return holder; }
    }

    public static final class Builder {
        private String placementName;
        private LevelPlayNativeAdListener listener;

        public Builder withPlacementName(String name) { placementName = name; return this; }
        public Builder withListener(LevelPlayNativeAdListener l) { listener = l; return this; }
        public LevelPlayNativeAd build() { return new LevelPlayNativeAd(placementName, listener); }
    }
}
