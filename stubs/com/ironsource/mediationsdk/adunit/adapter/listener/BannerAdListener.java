// Stand-in for the ironSource SDK's ad-unit listener for banners (an ad service, not served here).
package com.ironsource.mediationsdk.adunit.adapter.listener;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

public interface BannerAdListener {
    void onAdLoadSuccess(View view, FrameLayout.LayoutParams layoutParams);
    void onAdLoadSuccess(View view, FrameLayout.LayoutParams layoutParams, Map<String, Object> extraData);
    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);
    void onAdOpened();
    void onAdClicked();
}
