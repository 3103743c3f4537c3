// Stand-in for the ironSource SDK's per-network settings (an ad service, not served here): the
// dashboard's application and rewarded-video settings of one custom network, and the network
// adapter the SDK created for it.
package com.ironsource.mediationsdk.model;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;

import org.json.JSONObject;

public class NetworkSettings {
    private final JSONObject applicationSettings;
    private final JSONObject rewardedVideoSettings;
    private final BaseAdapter networkAdapter;

    public NetworkSettings(BaseAdapter networkAdapter, JSONObject applicationSettings, JSONObject rewardedVideoSettings) {
        this.networkAdapter = networkAdapter;
        this.applicationSettings = applicationSettings;
        this.rewardedVideoSettings = rewardedVideoSettings;
    }

    public JSONObject getApplicationSettings() { return applicationSettings; }
    public JSONObject getRewardedVideoSettings() { return rewardedVideoSettings; }
    public BaseAdapter getNetworkAdapter() { return networkAdapter; }
}
