/*
 * Builds the request that asks the ad server for a campaign for one slot. Each setter adds one
 * field to the body map and returns the builder for chaining. build wraps that body together with
 * the shared AdvertisingResponseHandler and an extra map that holds the slot id, which the handler
 * later uses to route the answer back to the slot.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.history.WatchHistory;

import java.util.Map;

/**
 * Asks the ad server for a campaign for one slot. The answer goes to the slot's MRGSAdvertImpl
 * (see AdvertisingResponseHandler).
 */
public class AdvertisingCheckRequest {

    public static final String PATH = "/advertising/check/";

    public static class Builder {
        /**
         * Every build wraps this same map, so a field changed after build also shows up in
         * requests that were already built.
         */
        private final MRGSMap body = new MRGSMap();
        /**
         * Kept apart from the body because the id also goes into the request's extra map; if
         * addAdvertisingId is never called, the body has no id and the extra carries 0.
         */
        private int advertisingId;

        public Builder addAdvertisingId(int id) {
            advertisingId = id;
            body.addObject("advertisingId", id);
            return this;
        }

        public Builder enablePlayableAds(boolean enabled) {
            body.addObject("playable", enabled);
            return this;
        }

        public Builder setUserAgent(@NonNull String userAgent) {
            body.addObject("userAgent", userAgent);
            return this;
        }

        public Builder checkOnlyVideo(boolean onlyVideo) {
            body.addObject("onlyVideo", onlyVideo);
            return this;
        }

        public Builder setWatchHistory(@NonNull WatchHistory history) {
            // The history is sent as a list of {campaignId, type, viewTime} maps.
            body.addObject("history", history.toMRGSList());
            return this;
        }

        public Builder setPortraitOrientation(boolean portrait) {
            body.addObject("portrait", portrait);
            return this;
        }

        public Builder setAdsSettings(@Nullable Map<String, Object> settings) {
            // A null map leaves the adsSettings key out of the body entirely.
            if (settings != null) {
                body.addObject("adsSettings", new MRGSMap(settings));
            }
            return this;
        }

        @NonNull
        public AdvertisingRequest build() {
            // The extra holds only the slot id; AdvertisingResponseHandler looks the slot up by
            // this key, so both sides must use the same key name.
            return new AdvertisingRequest(PATH, body, AdvertisingResponseHandler.INSTANCE,
                    new MRGSMap().addObject("advertisingId", advertisingId));
        }
    }
}
