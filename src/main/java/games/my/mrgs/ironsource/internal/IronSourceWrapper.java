/*
 * getInstance returns this class, which holds a replaceable delegate that starts as an
 * IronSourceFake. It forwards ad-loaded events and config only while the delegate is an
 * IronSourceImpl, so calls made before setBase installs one have no effect.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.config.IronSourceConfig;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.ironsource.MRGSIronSource;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class IronSourceWrapper extends MRGSIronSource {

    /**
     * Any MRGSIronSource is accepted, but only an IronSourceImpl actually receives the forwarded
     * calls.
     */
    private MRGSIronSource base;

    public IronSourceWrapper() {
        base = new IronSourceFake();
    }

    void onAdLoaded(@NonNull MRGSAdInfo adInfo) {
        if (base instanceof IronSourceImpl) {
            ((IronSourceImpl) base).onAdLoaded(adInfo);
        }
    }

    void setBase(@NonNull MRGSIronSource value) {
        // Rejecting null keeps base non-null for the instanceof checks in the other methods.
        Preconditions.checkNotNull(value, "cannot be null.");
        base = value;
    }

    void setConfig(@Nullable IronSourceConfig config) {
        if (base instanceof IronSourceImpl) {
            ((IronSourceImpl) base).setConfig(config);
        }
    }
}
