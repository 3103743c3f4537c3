// Stand-in for the ironSource ads SDK's entry (com.unity3d.ironsourceads, an ad service, not served
// here): it keeps the consent and the metadata the app sets.
package com.unity3d.ironsourceads;

import java.util.HashMap;
import java.util.Map;

public final class IronSourceAds {
    private static Boolean consent;
    private static final Map<String, String> metaData = new HashMap<>();

    private IronSourceAds() {
    }

    public static synchronized void setConsent(boolean value) { consent = value; }
    public static synchronized void setMetaData(String key, String value) { metaData.put(key, value); }
    /** Stand-in only, for checks. */
    public static synchronized Boolean getConsent() { return consent; }
    /** Stand-in only, for checks. */
    public static synchronized String getMetaData(String key) { return metaData.get(key); }
}
