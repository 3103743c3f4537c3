// Stand-in for the ironSource ads SDK's bidding banner loader (an ad service, not served here): a
// request with the won bid's markup (adm) fills; one without fails (code 510, "no bid").
package com.unity3d.ironsourceads.banner;

import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.UUID;

public final class BannerAdLoader {
    private BannerAdLoader() {
    }

    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        if (request.adm == null || request.adm.isEmpty()) {
            listener.onBannerAdLoadFailed(new IronSourceError(510, "No bid markup"));
            return;
        }
        BannerAdView view = new BannerAdView(request.context, new BannerAdInfo(UUID.randomUUID().toString(), request.instanceId));
        float d = request.context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (request.size.getWidth() * d), (int) (request.size.getHeight() * d)));
        listener.onBannerAdLoaded(view);
    }
}
