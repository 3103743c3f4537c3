/*
 * Builds the request that asks the ad server for one named campaign for a slot. It puts the slot
 * id in the extra map just as AdvertisingCheckRequest does, so the shared
 * AdvertisingResponseHandler routes the answer to the slot the same way.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

/**
 * Asks the ad server for one given campaign for a slot (a test of that campaign).
 */
public class AdvertisingTestCheckRequest {

    public static final String PATH = "/advertising/test/";

    public static class Builder {
        private final MRGSMap body = new MRGSMap();
        /**
         * Defaults to 0 when addAdvertisingId is not called, so the answer would be routed to slot
         * 0.
         */
        private int advertisingId;

        public Builder addAdvertisingId(int id) {
            advertisingId = id;
            body.addObject("advertisingId", id);
            return this;
        }

        public Builder setCampaignId(int campaignId) {
            body.addObject("campaignId", campaignId);
            return this;
        }

        public Builder checkOnlyVideo(boolean onlyVideo) {
            body.addObject("onlyVideo", onlyVideo);
            return this;
        }

        @NonNull
        public AdvertisingRequest build() {
            // Every build wraps the same body map.
            return new AdvertisingRequest(PATH, body, AdvertisingResponseHandler.INSTANCE,
                    new MRGSMap().addObject("advertisingId", advertisingId));
        }
    }
}
