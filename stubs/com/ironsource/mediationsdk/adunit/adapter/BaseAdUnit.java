// Stand-in for the ironSource SDK's ad-unit adapter base (an ad service, not served here): it hands
// each ad unit the network adapter the SDK created.
package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseAdUnit<T extends BaseAdapter> {
    private final NetworkSettings networkSettings;

    protected BaseAdUnit(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public NetworkSettings getNetworkSettings() { return networkSettings; }

    @SuppressWarnings("unchecked")
    public T getNetworkAdapter() { return (T) networkSettings.getNetworkAdapter(); }
}
