// Stand-in for the ironSource SDK's demand-only ads (an ad service, not served here). It fetches and
// draws nothing: after initISDemandOnly a load answers with a fill, a show with open, close and, for
// rewarded video, the reward. Before init, a load fails (code 508, as the SDK's "not initialized").
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class DemandOnlyAds {
    private static final IronSourceError NOT_INITIALIZED = new IronSourceError(508, "Init has not been called");
    private static final IronSourceError NO_BID = new IronSourceError(510, "No bid markup");
    private static final IronSourceError NO_ADS = new IronSourceError(509, "No ads to show");
    static volatile String appKey;
    private static String biddingToken;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewarded = new HashSet<>();

    private DemandOnlyAds() {
    }

    public static synchronized void init(Context context, String key) {
        appKey = key;
        if (biddingToken == null) biddingToken = UUID.randomUUID().toString();
    }

    public static synchronized String biddingData(Context context) {
        // The token is a random UUID kept for the process, unlike the SDK's bidding data, which
        // encodes device and app signals for the bid request.
        return context == null || appKey == null ? null : biddingToken;
    }

    public static synchronized void setInterstitialListener(ISDemandOnlyInterstitialListener l) { interstitialListener = l; }
    public static synchronized void setRewardedListener(ISDemandOnlyRewardedVideoListener l) { rewardedListener = l; }

    public static synchronized boolean isInterstitialReady(String id) { return interstitials.contains(id); }
    public static synchronized boolean isRewardedAvailable(String id) { return rewarded.contains(id); }

    /** A bidding load (adm given) fills only with the won bid's markup; a plain load (adm null) always fills. */
    public static synchronized void loadInterstitial(Activity activity, String id, String adm) {
        ISDemandOnlyInterstitialListener l = interstitialListener;
        if (appKey == null) {
            if (l != null) l.onInterstitialAdLoadFailed(id, NOT_INITIALIZED);
            return;
        }
        // Only an empty adm fails; any non-empty markup fills at once here, whereas the SDK loads
        // the ad that markup describes and can fail on it.
        if (adm != null && adm.isEmpty()) {
            if (l != null) l.onInterstitialAdLoadFailed(id, NO_BID);
            return;
        }
        interstitials.add(id);
        if (l != null) l.onInterstitialAdReady(id);
    }

    public static synchronized void showInterstitial(String id) {
        ISDemandOnlyInterstitialListener l = interstitialListener;
        if (!interstitials.remove(id)) {
            if (l != null) l.onInterstitialAdShowFailed(id, NO_ADS);
            return;
        }
        if (l != null) {
            l.onInterstitialAdOpened(id);
            l.onInterstitialAdClosed(id);
        }
    }

    /** A bidding load (adm given) fills only with the won bid's markup; a plain load (adm null) always fills. */
    public static synchronized void loadRewarded(Activity activity, String id, String adm) {
        ISDemandOnlyRewardedVideoListener l = rewardedListener;
        if (appKey == null) {
            if (l != null) l.onRewardedVideoAdLoadFailed(id, NOT_INITIALIZED);
            return;
        }
        if (adm != null && adm.isEmpty()) {
            if (l != null) l.onRewardedVideoAdLoadFailed(id, NO_BID);
            return;
        }
        rewarded.add(id);
        if (l != null) l.onRewardedVideoAdLoadSuccess(id);
    }

    public static synchronized void showRewarded(String id) {
        ISDemandOnlyRewardedVideoListener l = rewardedListener;
        if (!rewarded.remove(id)) {
            if (l != null) l.onRewardedVideoAdShowFailed(id, NO_ADS);
            return;
        }
        if (l != null) {
            l.onRewardedVideoAdOpened(id);
            l.onRewardedVideoAdRewarded(id);
            l.onRewardedVideoAdClosed(id);
        }
    }

    public static void loadBanner(Activity activity, ISDemandOnlyBannerLayout layout, String id) {
        ISDemandOnlyBannerListener l = layout.getBannerDemandOnlyListener();
        if (appKey == null) {
            if (l != null) l.onBannerAdLoadFailed(id, NOT_INITIALIZED);
            return;
        }
        ISBannerSize size = layout.getSize();
        float density = activity.getResources().getDisplayMetrics().density;
        layout.setMinimumWidth((int) (size.getWidth() * density));
        layout.setMinimumHeight((int) (size.getHeight() * density));
        layout.instanceId = id;
        if (l != null) {
            l.onBannerAdLoaded(id);
            l.onBannerAdShown(id);
        }
    }
}
