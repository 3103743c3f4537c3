/*
 * Sits between IronSource and an optional app interstitial listener. Each callback is passed on
 * unchanged when a listener was given and ignored otherwise. onAdReady also converts the SDK
 * AdInfo into an MRGSAdInfo and reports it as a loaded ad through the singleton wrapper. That
 * report runs after the app's own callback returns, and it also runs when no app listener was
 * supplied. The other callbacks only forward.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import games.my.mrgs.ironsource.MRGSIronSource;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LevelPlayInterstitialListenerProxy implements LevelPlayInterstitialListener {

    /**
     * May be null; every forward checks it first.
     */
    private final LevelPlayInterstitialListener originalListener;

    public LevelPlayInterstitialListenerProxy(@Nullable LevelPlayInterstitialListener original) {
        this.originalListener = original;
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdClicked(adInfo);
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

        // A null AdInfo skips tracking; if the app listener above throws, this step is skipped too
        // because the exception propagates out first.
        if (adInfo != null) {
            MRGSAdInfo mrgsAdInfo = new MRGSAdInfo(adInfo);
            ((IronSourceWrapper) MRGSIronSource.getInstance()).onAdLoaded(mrgsAdInfo);
        }
    }

    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdShowFailed(ironSourceError, adInfo);
        }
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {
        if (originalListener != null) {
            originalListener.onAdShowSucceeded(adInfo);
        }
    }
}
