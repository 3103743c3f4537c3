// Stand-in for the AppsFlyer SDK's purchase type (see AppsFlyerLib).
package com.appsflyer;

public enum AFPurchaseType {
    SUBSCRIPTION,
    ONE_TIME_PURCHASE
}
