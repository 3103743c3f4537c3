// Stand-in for the AppsFlyer SDK's validation callback (see AppsFlyerLib).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerInAppPurchaseValidationCallback {
    void onInAppPurchaseValidationFinished(Map<String, Object> validationResult);

    void onInAppPurchaseValidationError(Map<String, Object> validationError);
}
