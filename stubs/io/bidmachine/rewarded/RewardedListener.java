// Stand-in for the BidMachine SDK's rewarded listener (an ad service, not served here).
package io.bidmachine.rewarded;

import io.bidmachine.utils.BMError;

public interface RewardedListener {
    void onAdLoaded(RewardedAd ad);
    void onAdLoadFailed(RewardedAd ad, BMError error);
    void onAdImpression(RewardedAd ad);
    void onAdShowFailed(RewardedAd ad, BMError error);
    void onAdClicked(RewardedAd ad);
    void onAdRewarded(RewardedAd ad);
    void onAdClosed(RewardedAd ad, boolean finished);
    void onAdExpired(RewardedAd ad);
}
