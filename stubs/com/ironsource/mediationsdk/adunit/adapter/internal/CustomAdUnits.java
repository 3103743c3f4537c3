// Stand-in for the ironSource SDK's custom-network loading (an ad service, not served here): as the
// SDK does for a custom network of the dashboard, it creates the network adapter
// com.ironsource.adapters.custom.<package>.<Name>CustomAdapter and the ad unit
// <Name>CustomRewardedVideo(NetworkSettings) by class name.
package com.ironsource.mediationsdk.adunit.adapter.internal;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.model.NetworkSettings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class CustomAdUnits {
    private static final Map<String, BaseAdapter> adapters = new HashMap<>();

    private CustomAdUnits() {
    }

    public static synchronized BaseRewardedVideo<?> createRewardedVideo(String adapterPackage, String name,
            JSONObject applicationSettings, JSONObject rewardedVideoSettings) throws ReflectiveOperationException {
        String prefix = "com.ironsource.adapters.custom." + adapterPackage + "." + name;
        BaseAdapter adapter = adapters.get(prefix);
        if (adapter == null) {
            adapter = (BaseAdapter) Class.forName(prefix + "CustomAdapter").getDeclaredConstructor().newInstance();
            adapters.put(prefix, adapter);
        }
        NetworkSettings settings = new NetworkSettings(adapter, applicationSettings, rewardedVideoSettings);
        return (BaseRewardedVideo<?>) Class.forName(prefix + "CustomRewardedVideo")
            .getDeclaredConstructor(NetworkSettings.class).newInstance(settings);
    }
}
