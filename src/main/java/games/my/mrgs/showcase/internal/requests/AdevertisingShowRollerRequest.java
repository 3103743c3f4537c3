/*
 * Builds the request for the showcase show path with the roller id as its body, and attaches no
 * response handler.
 */
package games.my.mrgs.showcase.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.advertising.internal.requests.AdvertisingRequest;

/**
 * Tells the server that a roller was shown.
 */
public class AdevertisingShowRollerRequest extends AdvertisingRequest {

    public static final String PATH = "/showcase/show/";

    private AdevertisingShowRollerRequest(MRGSMap body, @Nullable MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        super(PATH, body, delegate, null);
    }

    @NonNull
    public static AdevertisingShowRollerRequest createRequest(@NonNull String rollerId) {
        // The delegate is null, so nothing handles the server's reply.
        return new AdevertisingShowRollerRequest(new MRGSMap().addObject("rollerId", rollerId), null);
    }
}
