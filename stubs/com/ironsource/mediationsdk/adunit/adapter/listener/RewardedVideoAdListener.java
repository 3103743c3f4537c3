// Stand-in for the ironSource SDK's ad-unit listener for rewarded video (an ad service, not served here).
package com.ironsource.mediationsdk.adunit.adapter.listener;

import java.util.Map;

public interface RewardedVideoAdListener extends InterstitialAdListener {
    void onAdStarted();
    void onAdEnded();
    void onAdRewarded();
}
