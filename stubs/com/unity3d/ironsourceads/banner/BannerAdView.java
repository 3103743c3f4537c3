// Stand-in for the ironSource ads SDK's bidding banner view (an ad service, not served here): an
// empty view of the banner's size; a tap reports a click.
package com.unity3d.ironsourceads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    private final BannerAdInfo adInfo;
    private BannerAdViewListener listener;

    BannerAdView(Context context, BannerAdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerAdClicked(this);
        });
    }

    public BannerAdInfo getAdInfo() { return adInfo; }

    /** The banner is on screen once it is attached; that is its shown event. */
    public void setListener(BannerAdViewListener listener) { this.listener = listener; }

    /** Releases the banner: it reports nothing more. */
    public void destroy() {
        listener = null;
        setOnClickListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) listener.onBannerAdShown(this);
    }
}
