// Stand-in for the AppLovin MAX SDK's rewarded ad (an ad service, not served here); see MaxFullscreenAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    @Override
    void rewardOwnDemand(MaxAd ad) {
        if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, MaxRewardImpl.createDefault());
    }

    @Override
    void loadWith(MaxAdapter adapter, MaxAdapterResponseParameters parameters) {
        ((MaxRewardedAdapter) adapter).loadRewardedAd(parameters, activity, adapterListener);
    }

    @Override
    void showWith(MaxAdapter adapter, MaxAdapterResponseParameters parameters) {
        ((MaxRewardedAdapter) adapter).showRewardedAd(parameters, activity, adapterListener);
    }

    private final MaxRewardedAdapterListener adapterListener = new MaxRewardedAdapterListener() {
        @Override public void onRewardedAdLoaded() { onLoaded(adapter.getClass().getSimpleName()); }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError error) { onLoadFailed(error); }
        @Override public void onRewardedAdDisplayed() { if (listener != null) listener.onAdDisplayed(showing); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError error) { if (listener != null) listener.onAdDisplayFailed(showing, error); }
        @Override public void onRewardedAdClicked() { if (listener != null) listener.onAdClicked(showing); }
        @Override public void onRewardedAdHidden() { if (listener != null) listener.onAdHidden(showing); }
        @Override public void onUserRewarded(MaxReward reward) {
            if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(showing, reward);
        }
    };
}
