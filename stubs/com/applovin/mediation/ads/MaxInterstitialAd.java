// Stand-in for the AppLovin MAX SDK's interstitial ad (an ad service, not served here); see MaxFullscreenAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

/**
 * Passes the shared full-screen load and show to an interstitial adapter and turns the adapter's
 * callbacks into MAX listener calls: a successful load names its network by the adapter's simple
 * class name, and display, click and hide report the ad that showAd stored as showing.
 */
public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    @Override
    void loadWith(MaxAdapter adapter, MaxAdapterResponseParameters parameters) {
        ((MaxInterstitialAdapter) adapter).loadInterstitialAd(parameters, activity, adapterListener);
    }

    @Override
    void showWith(MaxAdapter adapter, MaxAdapterResponseParameters parameters) {
        ((MaxInterstitialAdapter) adapter).showInterstitialAd(parameters, activity, adapterListener);
    }

    private final MaxInterstitialAdapterListener adapterListener = new MaxInterstitialAdapterListener() {
        @Override public void onInterstitialAdLoaded() { onLoaded(adapter.getClass().getSimpleName()); }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) { onLoadFailed(error); }
        @Override public void onInterstitialAdDisplayed() { if (listener != null) listener.onAdDisplayed(showing); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error) { if (listener != null) listener.onAdDisplayFailed(showing, error); }
        @Override public void onInterstitialAdClicked() { if (listener != null) listener.onAdClicked(showing); }
        @Override public void onInterstitialAdHidden() { if (listener != null) listener.onAdHidden(showing); }
    };
}
