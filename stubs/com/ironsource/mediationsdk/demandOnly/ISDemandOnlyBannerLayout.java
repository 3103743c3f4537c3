// Stand-in for the ironSource SDK's demand-only banner view (an ad service, not served here): an
// empty view of the banner's size; a tap on it reports a click.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private ISDemandOnlyBannerListener listener;
    String instanceId;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(v -> {
            ISDemandOnlyBannerListener l = listener;
            if (l != null && instanceId != null) {
                l.onBannerAdClicked(instanceId);
                l.onBannerAdLeftApplication(instanceId);
            }
        });
    }

    public ISBannerSize getSize() { return size; }
    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }
    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) { this.listener = listener; }
    public void removeBannerListener() { listener = null; }
}
