// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.impressionData), not served here.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
