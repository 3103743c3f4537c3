/*
 * Builds a request that reports one event; it has no delegate and no extra, so nothing handles the
 * server's answer.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

/**
 * One event of a shown campaign or showcase slide, sent without waiting for an answer.
 */
public class AdvertisingEventRequest {

    public static final String PATH = "/advertising/event/";

    @NonNull
    public static AdvertisingRequest create(@NonNull String campaignId, @NonNull String event,
                                            @Nullable String payload, @Nullable MRGSMap params) {
        MRGSMap body = new MRGSMap()
                .addObject("campaignId", campaignId)
                .addObject("event", event)
                .addObject("payload", payload == null ? "" : payload);
        // Without params the key is left out; a null payload is sent as an empty string, so the
        // payload key is always present.
        if (params != null) {
            body.addObject("params", params);
        }
        return new AdvertisingRequest(PATH, body, null, null);
    }
}
