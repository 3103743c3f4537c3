/*
 * Sits between IronSource and an optional app listener for manually loaded rewarded video. Each
 * callback is passed on unchanged when a listener was given. Here the loaded-ad report is made
 * from onAdReady: the SDK AdInfo is converted into an MRGSAdInfo and sent through the singleton
 * wrapper to IronSourceImpl. The other callbacks, including onAdRewarded and onAdLoadFailed, only
 * forward and feed no tracking.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import games.my.mrgs.ironsource.MRGSIronSource;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LevelPlayRewardedVideoManualListenerProxy implements LevelPlayRewardedVideoManualListener {

    /**
     * May be null; every forward checks it first.
     */
    private final LevelPlayRewardedVideoManualListener originalListener;

    public LevelPlayRewardedVideoManualListenerProxy(@Nullable LevelPlayRewardedVideoManualListener original) {
        this.originalListener = original;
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
    public void onAdLoadFailed(IronSourceError ironSourceError) {
        if (originalListener != null) {
            originalListener.onAdLoadFailed(ironSourceError);
        }
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdOpened(adInfo);
        }
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdReady(adInfo);
        }

        // Runs after the app's callback and even with no app listener; a null AdInfo skips
        // tracking, and the wrapper drops the event unless its delegate is an IronSourceImpl.
        if (adInfo != null) {
            MRGSAdInfo mrgsAdInfo = new MRGSAdInfo(adInfo);
            ((IronSourceWrapper) MRGSIronSource.getInstance()).onAdLoaded(mrgsAdInfo);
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
}
