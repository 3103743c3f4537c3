/*
 * Builds one event map that starts from the caller's params and then writes the revenue, currency
 * and both network names. These four fixed keys overwrite entries of the same name in params. A
 * null params map sends only the four fixed keys.
 */
package games.my.mrgs.internal;

import games.my.mrgs.analytics.MRGSAnalytics;

import java.util.HashMap;
import java.util.Map;

/** Forwards ad revenue to AppsFlyer (through the analytics module) as an "af_ad_revenue" event. */
public final class MRGSAppsflyerMetricsDispatcher {
    private MRGSAppsflyerMetricsDispatcher() {
    }

    public static void dispatchAdRevenue(String monetizationNetwork, String mediationNetwork, String currency,
                                         double revenue, Map<String, String> params) {
        Map<String, Object> event = new HashMap<>();
        if (params != null) event.putAll(params);
        event.put("af_revenue", revenue);
        event.put("af_currency", currency);
        event.put("monetization_network", monetizationNetwork);
        event.put("mediation_network", mediationNetwork);
        MRGSAnalytics.getInstance().sendEvent("af_ad_revenue", event);
    }
}
