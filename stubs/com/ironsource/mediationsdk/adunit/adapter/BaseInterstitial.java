// Stand-in for the ironSource SDK's interstitial ad-unit base (an ad service, not served here).
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseInterstitial<T extends BaseAdapter> extends BaseAdUnit<T> {
    protected BaseInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public abstract boolean isAdAvailable(AdData adData);
    public abstract void loadAd(AdData adData, Activity activity, InterstitialAdListener listener);
    public abstract void showAd(AdData adData, InterstitialAdListener listener);
}
