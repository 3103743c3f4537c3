// Stand-in for the AppsFlyer SDK (not served by a public registry). It sends nothing anywhere:
// it keeps what the app hands it (additional data, currency, events) so the SDK's glue runs, and
// it validates no purchase (every validation answers an error).
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Events logged, as "name {params}" lines (read by tests). */
    public final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile Map<String, Object> additionalData = new HashMap<>();
    private volatile String currencyCode;
    private volatile String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData = data != null ? new HashMap<>(data) : new HashMap<>();
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(eventName + " " + eventValues);
    }

    /** No install id without the real SDK. */
    public String getAppsFlyerUID(Context context) {
        return null;
    }

    public void validateAndLogInAppPurchase(AFPurchaseDetails details, Map<String, String> additionalParameters,
                                            AppsFlyerInAppPurchaseValidationCallback callback) {
        if (callback == null) return;
        Map<String, Object> error = new HashMap<>();
        error.put("error", "purchase validation is not available");
        callback.onInAppPurchaseValidationError(error);
    }
}
