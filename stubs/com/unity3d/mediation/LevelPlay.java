// Stand-in for the LevelPlay SDK's entry (com.unity3d.mediation, an ad service, not served here):
// the app key it was started with and the app-wide impression listeners.
package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelPlay {
    private static final List<LevelPlayImpressionDataListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile String appKey;

    private LevelPlay() {
    }

    private static final java.util.Map<String, Object> networkData = new java.util.concurrent.ConcurrentHashMap<>();

    public static void init(Context context, String key) { appKey = key; }
    public static void setNetworkData(String network, java.util.Map<String, ?> data) { networkData.put(network, data); }
    /** Stand-in only, for checks. */
    public static Object getNetworkData(String network) { return networkData.get(network); }
    public static boolean isInitialized() { return appKey != null; }
    public static void addImpressionDataListener(LevelPlayImpressionDataListener l) { listeners.add(l); }
    public static void removeImpressionDataListener(LevelPlayImpressionDataListener l) { listeners.remove(l); }

    /** Tells the app-wide listeners and the ad's own one (if any) of an impression. */
    public static void impression(LevelPlayImpressionData data, LevelPlayImpressionDataListener own) {
        if (own != null) own.onImpressionSuccess(data);
        for (LevelPlayImpressionDataListener l : listeners) l.onImpressionSuccess(data);
    }
}
