// Stand-in for the AppLovin SDK's settings (an ad service, not served here): user id and the creative debugger switch.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String userIdentifier;
    private boolean creativeDebuggerEnabled;

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }
}
