/*
 * Builds advertising event requests for one campaign and queues them in MRGSTransferManager's
 * sending buffer, which sends them rather than this class.
 */
package games.my.mrgs.showcase.internal.metrics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.requests.AdvertisingEventRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.showcase.internal.data.Campaign;

/**
 * Events of one showcase slide: shown in a roller, clicked.
 */
public class AdsEvents {

    @NonNull
    private final Campaign campaign;

    public AdsEvents(@NonNull Campaign campaign) {
        this.campaign = campaign;
    }

    public void sendShowCampaignInSliderEvent(@Nullable Context context, @NonNull String rollerId) {
        // The event carries the campaign id, the name "showInRoller" and the roller id in its
        // extra map.
        MRGSTransferManager.addToSendingBuffer(AdvertisingEventRequest.create(campaign.getId(), "showInRoller", null,
                new MRGSMap().addObject("rollerId", rollerId)));
    }

    public void sendAdvertisingClicked(@Nullable Context context) {
        // A click carries no extra data, so it is not tied to a roller.
        MRGSTransferManager.addToSendingBuffer(AdvertisingEventRequest.create(campaign.getId(), "click", null, null));
    }
}
