// Stand-in for the AppLovin SDK (an ad service, not served here): the contract of a MAX mediation adapter.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener listener);
    String getSdkVersion();
    String getAdapterVersion();
    void onDestroy();

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String message);
    }

    enum InitializationStatus { NOT_INITIALIZED, INITIALIZING, INITIALIZED_SUCCESS, INITIALIZED_FAILURE }
}
