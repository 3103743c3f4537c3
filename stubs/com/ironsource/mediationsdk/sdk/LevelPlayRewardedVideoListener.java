// Stand-in for the ironSource SDK's LevelPlay listener (com.ironsource.mediationsdk.sdk), not served
// here: rewarded video with automatic loading.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public interface LevelPlayRewardedVideoListener extends LevelPlayRewardedVideoBaseListener {
    void onAdAvailable(AdInfo adInfo);
    void onAdUnavailable();
}
