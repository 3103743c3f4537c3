/*
 * Routes ad server answers back to the ad slot that asked for them. Slots register under their id;
 * check requests carry that id in their extra map, which the handler reads to find the slot. A
 * reply holding a campaign that parses goes to the slot's processContentCheck on the UI thread;
 * anything else, and any failed upload, goes to the slot's onLoadingError. Answers for ids that
 * have no live slot are dropped.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.MRGSAdvertImpl;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes the ad server's answers ({"campaign": {...}}) by slot id: a valid campaign to the slot's
 * processContentCheck, an empty or invalid answer and any failure to its onLoadingError.
 */
public final class AdvertisingResponseHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * The single delegate that every check and test-check request uses.
     */
    static final AdvertisingResponseHandler INSTANCE = new AdvertisingResponseHandler();

    /**
     * Slots are held weakly so a registered slot can still be collected; its later answers are
     * then dropped as unknown.
     */
    private static final Map<Integer, WeakReference<MRGSAdvertImpl>> SLOTS = new HashMap<>();

    private AdvertisingResponseHandler() {
    }

    /**
     * The slot that hears the answers for its id; a later slot with the same id replaces it.
     */
    public static void register(int id, @NonNull MRGSAdvertImpl slot) {
        // Both registration and lookup lock this map, since answers can arrive on a different
        // thread from the one that registers slots.
        synchronized (SLOTS) {
            SLOTS.put(id, new WeakReference<>(slot));
        }
    }

    @Nullable
    private static MRGSAdvertImpl slot(@Nullable MRGSMap extra) {
        Object id = extra == null ? null : extra.get("advertisingId");
        synchronized (SLOTS) {
            // Only an Integer id is looked up; a missing extra, a missing key or another number
            // type gives null.
            WeakReference<MRGSAdvertImpl> ref = id instanceof Integer ? SLOTS.get(id) : null;
            return ref == null ? null : ref.get();
        }
    }

    @Override
    public void uploadFinished(@Nullable String response, @Nullable MRGSMap extra) {
        MRGSAdvertImpl slot = slot(extra);
        if (slot == null) {
            MRGSLog.d("MRGSAdvertising answer for an unknown slot: " + extra);
            return;
        }
        MRGSMap body = MRGSJson.mapWithString(response);
        Object campaign = body == null ? null : body.get("campaign");
        // The campaign is parsed here only to validate it; the slot receives the raw map and reads
        // it itself.
        if (campaign instanceof MRGSMap && MRGSAdvertisingCampaign.fromMRGSMap((MRGSMap) campaign) != null) {
            MRGSThreadUtil.runOnUiThread(() -> slot.processContentCheck((MRGSMap) campaign));
        } else {
            MRGSLog.d("MRGSAdvertising no campaign for slot " + extra);
            // This error is delivered on the thread that gave the answer, unlike the success case
            // above.
            slot.onLoadingError();
        }
    }

    @Override
    public void uploadFailed(@Nullable MRGSMap message, @Nullable String response, @Nullable MRGSMap extra) {
        MRGSAdvertImpl slot = slot(extra);
        // A failure for an unknown or collected slot is dropped without a log.
        if (slot != null) {
            MRGSLog.d("MRGSAdvertising check failed: " + message);
            slot.onLoadingError();
        }
    }
}
