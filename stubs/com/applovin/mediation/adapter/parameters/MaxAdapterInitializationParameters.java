// Stand-in for the AppLovin SDK (an ad service, not served here): what MAX hands an adapter's init.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterInitializationParameters {
    private final Bundle serverParameters;
    private final Boolean hasUserConsent;
    private final Boolean doNotSell;
    private final Boolean ageRestrictedUser;

    public MaxAdapterInitializationParameters(Bundle serverParameters, Boolean hasUserConsent, Boolean doNotSell, Boolean ageRestrictedUser) {
        this.serverParameters = serverParameters;
        this.hasUserConsent = hasUserConsent;
        this.doNotSell = doNotSell;
        this.ageRestrictedUser = ageRestrictedUser;
    }

    public Bundle getServerParameters() { return serverParameters; }
    /** The user's consent as the app told AppLovin, null when it did not. */
    public Boolean hasUserConsent() { return hasUserConsent; }
    public Boolean isDoNotSell() { return doNotSell; }
    public Boolean isAgeRestrictedUser() { return ageRestrictedUser; }

    @Override
    public String toString() { return "MaxAdapterInitializationParameters(" + serverParameters + ")"; }
}
