// Stand-in for the ironSource SDK's LevelPlay listener (com.ironsource.mediationsdk.sdk), not served
// here: rewarded video loaded by the app.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayRewardedVideoManualListener extends LevelPlayRewardedVideoBaseListener {
    void onAdReady(AdInfo adInfo);
    void onAdLoadFailed(IronSourceError error);
}
