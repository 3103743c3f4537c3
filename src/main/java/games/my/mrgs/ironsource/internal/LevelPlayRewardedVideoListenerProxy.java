/*
 * Sits between IronSource and an optional app rewarded-video listener. Each callback is passed on
 * unchanged when a listener was given. onAdAvailable also converts the SDK AdInfo into an
 * MRGSAdInfo and reports it as a loaded ad through the singleton wrapper. If that ad's unit is
 * rewarded_video, IronSourceImpl saves it and sets the user segment from its revenue.
 * onAdUnavailable carries no AdInfo, so it only forwards.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import games.my.mrgs.ironsource.MRGSIronSource;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LevelPlayRewardedVideoListenerProxy implements LevelPlayRewardedVideoListener {

    /**
     * May be null; every forward checks it first.
     */
    private final LevelPlayRewardedVideoListener originalListener;

    public LevelPlayRewardedVideoListenerProxy(@Nullable LevelPlayRewardedVideoListener original) {
        this.originalListener = original;
    }

    @Override
    public void onAdAvailable(AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdAvailable(adInfo);
        }

        // Runs after the app's callback and whether or not an app listener exists; a null AdInfo
        // skips tracking.
        if (adInfo != null) {
            MRGSAdInfo mrgsAdInfo = new MRGSAdInfo(adInfo);
            ((IronSourceWrapper) MRGSIronSource.getInstance()).onAdLoaded(mrgsAdInfo);
        }
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdClicked(placement, adInfo);
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdClosed(adInfo);
        }
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdOpened(adInfo);
        }
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdRewarded(placement, adInfo);
        }
    }

    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdShowFailed(ironSourceError, adInfo);
        }
    }

    @Override
    public void onAdUnavailable() {
        if (originalListener != null) {
            originalListener.onAdUnavailable();
        }
    }
}
