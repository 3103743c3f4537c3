// Stand-in for the AppLovin SDK (an ad service, not served here).
package com.applovin.mediation.adapter.listeners;

import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View view);
    void onAdViewAdLoadFailed(MaxAdapterError error);
    void onAdViewAdDisplayed();
    void onAdViewAdDisplayFailed(MaxAdapterError error);
    void onAdViewAdClicked();
    void onAdViewAdHidden();
}
