// Stand-in for the AppLovin SDK (an ad service, not served here): a rewarded ad of a zone. It fetches and draws
// nothing: after the SDK's init a preload fills; a show reports display, playback to the end, the
// reward and close. Before init a preload fails (code -1, no fill here).
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

public class AppLovinIncentivizedInterstitial {
    private static final AtomicLong ids = new AtomicLong();
    private final AppLovinSdk sdk;
    private AppLovinAd loaded;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        if (!sdk.isInitialized()) {
            listener.failedToReceiveAd(-1);
            return;
        }
        long id = ids.incrementAndGet();
        loaded = () -> id;
        listener.adReceived(loaded);
    }

    public boolean isAdReadyToDisplay() {
        return loaded != null;
    }

    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
                     AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        loaded = null;
        display.adDisplayed(ad);
        playback.videoPlaybackBegan(ad);
        playback.videoPlaybackEnded(ad, 100, true);
        reward.userRewardVerified(ad, Collections.emptyMap());
        display.adHidden(ad);
    }
}
