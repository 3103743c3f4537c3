/*
 * Sets the AppLovin SDK's user identifier from a given id; any exception is printed and swallowed.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;

public class XMediatorFix {
    private static final String TAG = XMediatorFix.class.getCanonicalName();

    public static void setUserId(String userId) {
        try {
            Log.d(TAG, "setUserId " + userId);
            AppLovinSdk.getInstance(AndroidCoreActivity.instance).getSettings().setUserIdentifier(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
