/*
 * Builds the roller request body from the user agent and the watch history list. Its answer is
 * routed to RollerAdsResponseHandler, which passes it on to the showcase.
 */
package games.my.mrgs.showcase.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.advertising.internal.requests.AdvertisingRequest;
import games.my.mrgs.showcase.internal.history.WatchHistory;

/**
 * Asks the server for the showcase's roller; the answer goes to the showcase (RollerAdsResponseHandler).
 */
public class RollerAdsRequest extends AdvertisingRequest {

    public static final String PATH = "/showcase/rollers/";

    private RollerAdsRequest(MRGSMap body, @Nullable MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        super(PATH, body, delegate, null);
    }

    @NonNull
    public static RollerAdsRequest newRequest(@NonNull String userAgent, @NonNull WatchHistory history) {
        // The history goes in as the list form produced by toMRGSList.
        MRGSMap body = new MRGSMap()
                .addObject("userAgent", userAgent)
                .addObject("history", history.toMRGSList());
        // Shares the handler with RollerAdsTestRequest, so both answers take the same path.
        return new RollerAdsRequest(body, RollerAdsResponseHandler.INSTANCE);
    }
}
