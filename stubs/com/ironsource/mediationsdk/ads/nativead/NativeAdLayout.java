// Stand-in for the ironSource SDK's native ad layout (an ad service, not served here): the app's
// views for each asset; once registered, a tap on the call to action reports a click.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    View titleView, bodyView, advertiserView, iconView, callToActionView;
    ViewGroup mediaView;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public void setTitleView(View v) { titleView = v; }
    public void setBodyView(View v) { bodyView = v; }
    public void setAdvertiserView(View v) { advertiserView = v; }
    public void setIconView(View v) { iconView = v; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public void setMediaView(LevelPlayMediaView v) { mediaView = v; }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        nativeAd.register(this);
    }
}
