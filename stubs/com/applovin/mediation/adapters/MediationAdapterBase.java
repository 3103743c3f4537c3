// Stand-in for the AppLovin SDK (an ad service, not served here): the base of a MAX custom network adapter.
package com.applovin.mediation.adapters;

import android.content.Context;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;

    protected MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected Context getApplicationContext() { return sdk.getApplicationContext(); }

    /** The reward set for the ad unit in the dashboard; none here. */
    protected MaxReward getReward() { return null; }

    public boolean shouldInitializeOnUiThread() { return false; }
}
