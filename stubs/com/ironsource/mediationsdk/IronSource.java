// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.IronSource), an ad service that is
// not served here. It fetches and draws nothing: a load answers with a fill, a show with display,
// the impression (revenue from the system property "standin.ironsource.revenue", default 0.002 USD)
// and close, and for rewarded video the reward.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoBaseListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    private static final String INTERSTITIAL = "interstitial";
    private static final String REWARDED_VIDEO = "rewarded_video";
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static volatile LevelPlayInterstitialListener interstitialListener;
    private static volatile LevelPlayRewardedVideoListener rewardedListener;
    private static volatile LevelPlayRewardedVideoManualListener rewardedManualListener;
    private static volatile IronSourceSegment segment;
    private static AdInfo loadedInterstitial;
    private static AdInfo loadedRewarded;
    private static double lifetimeRevenue;

    private IronSource() {
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
        rewardedManualListener = null;
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedManualListener = listener;
        rewardedListener = null;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setSegment(IronSourceSegment value) {
        segment = value;
    }

    /** The segment last set (stand-in only, for checks). */
    public static IronSourceSegment getSegment() {
        return segment;
    }

    public static synchronized void loadInterstitial() {
        loadedInterstitial = fill(INTERSTITIAL);
        LevelPlayInterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onAdReady(loadedInterstitial);
        }
    }

    public static synchronized void showInterstitial(String placementName) {
        LevelPlayInterstitialListener listener = interstitialListener;
        AdInfo ad = loadedInterstitial;
        loadedInterstitial = null;
        if (ad == null) {
            if (listener != null) {
                listener.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), null);
            }
            return;
        }
        if (listener != null) {
            listener.onAdOpened(ad);
            listener.onAdShowSucceeded(ad);
        }
        impression(ad, placementName);
        if (listener != null) {
            listener.onAdClosed(ad);
        }
    }

    public static synchronized void loadRewardedVideo() {
        loadedRewarded = fill(REWARDED_VIDEO);
        if (rewardedManualListener != null) {
            rewardedManualListener.onAdReady(loadedRewarded);
        } else if (rewardedListener != null) {
            rewardedListener.onAdAvailable(loadedRewarded);
        }
    }

    public static synchronized void showRewardedVideo(String placementName) {
        LevelPlayRewardedVideoBaseListener listener = rewardedManualListener != null ? rewardedManualListener : rewardedListener;
        AdInfo ad = loadedRewarded;
        loadedRewarded = null;
        if (ad == null) {
            if (listener != null) {
                listener.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), null);
            }
            return;
        }
        if (listener != null) {
            listener.onAdOpened(ad);
        }
        impression(ad, placementName);
        if (listener != null) {
            // The reward is always named "Reward" with amount 1 here, whatever the placement; the
            // SDK takes the reward name and amount from the placement's settings.
            listener.onAdRewarded(new Placement(placementName, "Reward", 1), ad);
            listener.onAdClosed(ad);
        }
        // This stub never reloads by itself, so an automatic listener stays unavailable after a
        // show until loadRewardedVideo is called again; the SDK's automatic mode fetches the next
        // video on its own and reports availability.
        if (rewardedListener != null) {
            rewardedListener.onAdUnavailable();
        }
    }

    private static AdInfo fill(String adUnit) {
        double revenue = Double.parseDouble(System.getProperty("standin.ironsource.revenue", "0.002"));
        IronSourceSegment current = segment;
        // Network "ironSource", instance id "0" and country "US" are fixed in this stub, whereas
        // the SDK fills them from the ad that won the auction.
        return new AdInfo(UUID.randomUUID().toString(), adUnit, "ironSource", "Bidding", "0", "US",
            revenue, lifetimeRevenue + revenue, current != null ? current.getSegmentName() : "");
    }

    private static void impression(AdInfo ad, String placementName) {
        lifetimeRevenue += ad.getRevenue();
        ImpressionData data = new ImpressionData(ad, placementName);
        for (ImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }

    // Demand-only ads (com.ironsource.mediationsdk.demandOnly.DemandOnlyAds does the work).
    private static volatile String mediationType;
    private static volatile boolean adaptersDebug;

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    public static void initISDemandOnly(android.content.Context context, String appKey, AD_UNIT... adUnits) {
        // The adUnits argument is ignored, so after this call demand-only loads of any unit
        // succeed; the SDK initializes only the units listed.
        com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.init(context, appKey);
    }

    public static String getISDemandOnlyBiddingData(android.content.Context context) {
        return com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.biddingData(context);
    }

    public static void setISDemandOnlyInterstitialListener(com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener l) {
        com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.setInterstitialListener(l);
    }

    public static void setISDemandOnlyRewardedVideoListener(com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener l) {
        com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.setRewardedListener(l);
    }

    public static boolean isISDemandOnlyInterstitialReady(String id) { return com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.isInterstitialReady(id); }
    public static void loadISDemandOnlyInterstitial(android.app.Activity a, String id) { com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.loadInterstitial(a, id, null); }
    public static void loadISDemandOnlyInterstitialWithAdm(android.app.Activity a, String id, String adm) { com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.loadInterstitial(a, id, adm); }
    public static void loadISDemandOnlyRewardedVideoWithAdm(android.app.Activity a, String id, String adm) { com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.loadRewarded(a, id, adm); }
    public static void setMediationType(String type) { mediationType = type; }
    /**
     * The flag is stored but read nowhere in this stub, while the SDK turns on adapter debug
     * logging.
     */
    public static void setAdaptersDebug(boolean enabled) { adaptersDebug = enabled; }
    public static void showISDemandOnlyInterstitial(String id) { com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.showInterstitial(id); }
    public static boolean isISDemandOnlyRewardedVideoAvailable(String id) { return com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.isRewardedAvailable(id); }
    public static void loadISDemandOnlyRewardedVideo(android.app.Activity a, String id) { com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.loadRewarded(a, id, null); }
    public static void showISDemandOnlyRewardedVideo(String id) { com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.showRewarded(id); }

    public static com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout createBannerForDemandOnly(android.app.Activity a, ISBannerSize size) {
        return new com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout(a, size);
    }

    public static void loadISDemandOnlyBanner(android.app.Activity a, com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout layout, String id) {
        com.ironsource.mediationsdk.demandOnly.DemandOnlyAds.loadBanner(a, layout, id);
    }

    /**
     * This does nothing in this stub, unlike the SDK, which destroys the banner loaded for that
     * instance.
     */
    public static void destroyISDemandOnlyBanner(String id) {
    }
}
