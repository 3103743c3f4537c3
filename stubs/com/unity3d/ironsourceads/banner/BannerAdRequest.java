// Stand-in for the ironSource ads SDK's bidding banner request (an ad service, not served here).
package com.unity3d.ironsourceads.banner;

import android.content.Context;

import com.unity3d.ironsourceads.AdSize;

/**
 * A builder fixes context, instance id, markup and size; fields stay package-visible for the
 * loader.
 */
public final class BannerAdRequest {
    final Context context;
    final String instanceId;
    final String adm;
    final AdSize size;

    private BannerAdRequest(Builder b) {
        context = b.context;
        instanceId = b.instanceId;
        adm = b.adm;
        size = b.size;
    }

    public static final class Builder {
        private final Context context;
        private final String instanceId;
        private final String adm;
        private final AdSize size;

        public Builder(Context context, String instanceId, String adm, AdSize size) {
            this.context = context;
            this.instanceId = instanceId;
            this.adm = adm;
            this.size = size;
        }

        public BannerAdRequest build() { return new BannerAdRequest(this); }
    }
}
