// Stand-in for the AppLovin SDK (an ad service, not served here): the SDK object per context, its
// settings and the mediation debugger, which here only records that it was asked to open.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean mediationDebuggerShown;
    private boolean creativeDebuggerShown;
    private volatile boolean initialized;
    private Context context;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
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

    /** The creative debugger only opens while its setting is on. */
    public void showCreativeDebugger() {
        if (settings.isCreativeDebuggerEnabled()) {
            creativeDebuggerShown = true;
            Log.i("AppLovinSdk", "creative debugger shown");
        }
    }

    public boolean isCreativeDebuggerShown() {
        return creativeDebuggerShown;
    }

    public void initializeSdk() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getApplicationContext() {
        return context;
    }

    public boolean isMediationDebuggerShown() {
        return mediationDebuggerShown;
    }
}
