// Stand-in for the ironSource SDK's rewarded-video ad-unit base (an ad service, not served here).
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseRewardedVideo<T extends BaseAdapter> extends BaseAdUnit<T> {
    protected BaseRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public abstract boolean isAdAvailable(AdData adData);
    public abstract void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener);
    public abstract void showAd(AdData adData, RewardedVideoAdListener listener);
    public void releaseMemory() {
    }
}
