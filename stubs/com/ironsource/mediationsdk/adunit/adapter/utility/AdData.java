// Stand-in for the ironSource SDK's ad data handed to an ad unit (an ad service, not served here).
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {
    private final String serverData;
    private final Map<String, Object> adUnitData;

    public AdData(String serverData, Map<String, Object> adUnitData) {
        this.serverData = serverData;
        this.adUnitData = adUnitData;
    }

    public String getServerData() { return serverData; }
    public Map<String, Object> getAdUnitData() { return adUnitData; }
}
