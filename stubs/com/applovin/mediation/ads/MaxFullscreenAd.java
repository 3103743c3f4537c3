// Stand-in for the AppLovin MAX SDK's full-screen ads (an ad service, not served here). It fetches
// and draws nothing. With no custom network set, MAX's own demand fills a load and answers a show
// with display, (for rewarded) the reward, and hide. With the system property "standin.max.adapter"
// naming a custom network adapter class, it creates that adapter by class name with (AppLovinSdk) as
// MAX does, initialises it with the server parameter app_id ("standin.max.app_id") and lets it load
// and show the ad for the placement "standin.max.placement".
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

abstract class MaxFullscreenAd {
    final String adUnitId;
    final Activity activity;
    final Map<String, Object> localExtras = new HashMap<>();
    MaxAdListener listener;
    MaxAdapter adapter;
    MaxAd loaded;
    MaxAd showing;

    MaxFullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }
    public void setLocalExtraParameter(String key, Object value) { localExtras.put(key, value); }
    /** Stand-in only, for checks. */
    public Object getLocalExtraParameter(String key) { return localExtras.get(key); }
    public boolean isReady() { return loaded != null; }

    public void loadAd() {
        String adapterClass = System.getProperty("standin.max.adapter");
        if (adapterClass == null) {
            onLoaded("AppLovin");
            return;
        }
        try {
            adapter = (MaxAdapter) Class.forName(adapterClass).getConstructor(AppLovinSdk.class)
                .newInstance(AppLovinSdk.getInstance(activity));
        } catch (ReflectiveOperationException e) {
            onLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        Bundle server = new Bundle();
        server.putString("app_id", System.getProperty("standin.max.app_id"));
        adapter.initialize(new MaxAdapterInitializationParameters(server, null, null, null), activity, (status, message) -> {
            if (status == MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
                loadWith(adapter, parameters());
            } else {
                onLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            }
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        if (ad == null) {
            if (listener != null) listener.onAdDisplayFailed(null, MaxAdapterError.NO_FILL);
            return;
        }
        showing = ad;
        if (adapter != null) {
            showWith(adapter, parameters());
            return;
        }
        if (listener != null) listener.onAdDisplayed(ad);
        rewardOwnDemand(ad);
        if (listener != null) listener.onAdHidden(ad);
    }

    public void destroy() {
        if (adapter != null) adapter.onDestroy();
        listener = null;
    }

    abstract void loadWith(MaxAdapter adapter, MaxAdapterResponseParameters parameters);

    abstract void showWith(MaxAdapter adapter, MaxAdapterResponseParameters parameters);

    void rewardOwnDemand(MaxAd ad) {
    }

    private MaxAdapterResponseParameters parameters() {
        return new MaxAdapterResponseParameters(adUnitId, System.getProperty("standin.max.placement"), null, 0L);
    }

    void onLoaded(String network) {
        loaded = new StandinAd(adUnitId, network);
        if (listener != null) listener.onAdLoaded(loaded);
    }

    void onLoadFailed(MaxAdapterError error) {
        if (listener != null) listener.onAdLoadFailed(adUnitId, error);
    }

    static final class StandinAd implements MaxAd {
        private final String adUnitId;
        private final String network;

        StandinAd(String adUnitId, String network) {
            this.adUnitId = adUnitId;
            this.network = network;
        }

        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getNetworkName() { return network; }
    }
}
