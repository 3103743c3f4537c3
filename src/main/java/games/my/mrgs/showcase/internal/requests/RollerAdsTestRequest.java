/*
 * Builds a request for one roller chosen by its numeric id, with the watch history. The answer
 * goes through the same handler as the normal roller request.
 */
package games.my.mrgs.showcase.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.advertising.internal.requests.AdvertisingRequest;
import games.my.mrgs.showcase.internal.history.WatchHistory;

/**
 * Asks the server for one given roller (a test of it).
 */
public class RollerAdsTestRequest extends AdvertisingRequest {

    public static final String PATH = "/showcase/rollers/test/";

    private RollerAdsTestRequest(MRGSMap body, @Nullable MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        super(PATH, body, delegate, null);
    }

    @NonNull
    public static RollerAdsTestRequest newRequest(int rollerId, @NonNull WatchHistory history) {
        MRGSMap body = new MRGSMap()
                .addObject("rollerId", rollerId)
                .addObject("history", history.toMRGSList());
        return new RollerAdsTestRequest(body, RollerAdsResponseHandler.INSTANCE);
    }
}
