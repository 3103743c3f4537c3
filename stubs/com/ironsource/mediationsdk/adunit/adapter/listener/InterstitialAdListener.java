// Stand-in for the ironSource SDK's ad-unit listener for interstitials (an ad service, not served here).
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

public interface InterstitialAdListener {
    void onAdLoadSuccess();
    void onAdLoadSuccess(Map<String, Object> extraData);
    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);
    void onAdOpened();
    void onAdShowSuccess();
    void onAdShowFailed(int errorCode, String errorMessage);
    void onAdClicked();
    void onAdClosed();
}
