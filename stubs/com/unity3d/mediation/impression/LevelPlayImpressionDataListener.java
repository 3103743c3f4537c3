// Stand-in for the LevelPlay SDK's impression listener (an ad service, not served here).
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
