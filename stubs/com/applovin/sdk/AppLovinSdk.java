// Stand-in for the AppLovin SDK (an ad service, not served here): the SDK object per context, its
// settings and the mediation debugger, which here only records that it was asked to open.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean mediationDebuggerShown;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void showMediationDebugger() {
        mediationDebuggerShown = true;
        Log.i("AppLovinSdk", "mediation debugger shown");
    }

    public boolean isMediationDebuggerShown() {
        return mediationDebuggerShown;
    }
}
