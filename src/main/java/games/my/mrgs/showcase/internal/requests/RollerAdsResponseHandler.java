/*
 * Receives transfer results for the roller requests and moves them to the UI thread before calling
 * MRGSShowcaseImpl. A JSON answer with a "roller" object goes to processContentCheck; anything
 * else goes through uploadFailed to onRequestFailure.
 */
package games.my.mrgs.showcase.internal.requests;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.showcase.internal.MRGSShowcaseImpl;
import games.my.mrgs.utils.MRGSThreadUtil;

import org.json.JSONObject;

/**
 * Hands the server's roller answer ({"roller": {...}}) to the showcase; an answer without a roller
 * and any failure go to its onRequestFailure.
 */
final class RollerAdsResponseHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Stateless, so one shared instance serves every request.
     */
    static final RollerAdsResponseHandler INSTANCE = new RollerAdsResponseHandler();

    @Override
    public void uploadFinished(@Nullable String response, @Nullable MRGSMap extra) {
        JSONObject roller = null;
        try {
            // A null or non-JSON response throws here, and roller stays null.
            roller = new JSONObject(response).optJSONObject("roller");
        } catch (Exception ignored) {
            // no JSON: handled as an empty answer below
        }
        if (roller != null) {
            JSONObject answer = roller;
            // The effectively final copy is needed because the lambda captures it.
            MRGSThreadUtil.runOnUiThread(() -> showcase().processContentCheck(answer));
        } else {
            // The reason string takes the response slot, and the message stays null.
            uploadFailed(null, "no roller in the answer", extra);
        }
    }

    @Override
    public void uploadFailed(@Nullable MRGSMap message, @Nullable String response, @Nullable MRGSMap extra) {
        MRGSThreadUtil.runOnUiThread(() -> showcase().onRequestFailure(message, response, extra));
    }

    private static MRGSShowcaseImpl showcase() {
        return (MRGSShowcaseImpl) MRGSShowcase.getInstance();
    }
}
