/*
 * Gives callers one shared instance plus static setters that install LevelPlay ad listeners.
 * getInstance lazily creates an IronSourceWrapper using double-checked locking on a volatile
 * field, and internal code casts the singleton back to IronSourceWrapper. Each setter wraps the
 * caller's listener, which may be null, in a proxy before handing it to IronSource. The proxy
 * forwards every callback and also reports loaded ads into this module.
 */
package games.my.mrgs.ironsource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import games.my.mrgs.ironsource.internal.IronSourceWrapper;
import games.my.mrgs.ironsource.internal.LevelPlayInterstitialListenerProxy;
import games.my.mrgs.ironsource.internal.LevelPlayRewardedVideoListenerProxy;
import games.my.mrgs.ironsource.internal.LevelPlayRewardedVideoManualListenerProxy;

/**
 * Entry point of the IronSource integration.
 */
public class MRGSIronSource {

    /**
     * Volatile so that a thread passing the unsynchronized first null check sees a fully built
     * wrapper and not a partly constructed one.
     */
    private static volatile MRGSIronSource instance;

    /**
     * Protected so the subclasses in the internal package can extend it, while callers must go
     * through getInstance.
     */
    protected MRGSIronSource() {
    }

    /**
     * Method returns instance of MRGSIronSource.
     *
     * @return MRGSIronSource instance.
     */
    @NonNull
    public static MRGSIronSource getInstance() {
        MRGSIronSource localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSIronSource.class) {
                localInstance = instance;
                if (localInstance == null) {
                    // Always an IronSourceWrapper; the proxies and IronSourceUtils cast
                    // getInstance() to this type and would fail with any other subclass.
                    instance = localInstance = new IronSourceWrapper();
                }
            }
        }
        return localInstance;
    }

    /**
     * Method sets LevelPlay interstitial listener.
     */
    public static void setLevelPlayInterstitialListener(
            @Nullable final LevelPlayInterstitialListener listener) {
        // A proxy is installed even for a null listener, so ad-ready tracking still runs when the
        // app does not listen itself.
        IronSource.setLevelPlayInterstitialListener(
                new LevelPlayInterstitialListenerProxy(listener));
    }

    /**
     * Method sets LevelPlay rewarded video listener.
     */
    public static void setLevelPlayRewardedVideoListener(
            @Nullable final LevelPlayRewardedVideoListener listener) {
        IronSource.setLevelPlayRewardedVideoListener(
                new LevelPlayRewardedVideoListenerProxy(listener));
    }

    /**
     * Method sets LevelPlay rewarded video manual listener.
     */
    public static void setLevelPlayRewardedVideoManualListener(
            @Nullable final LevelPlayRewardedVideoManualListener listener) {
        IronSource.setLevelPlayRewardedVideoManualListener(
                new LevelPlayRewardedVideoManualListenerProxy(listener));
    }
}
