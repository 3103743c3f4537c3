package games.my.mrgs.advertising.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager;
import games.my.mrgs.advertising.internal.requests.AdvertisingEventRequest;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Reports what happens to a shown campaign (start, pause, clicks, mute, quartiles, completion,
 * errors) to the ad server. The show itself is reported once, and the campaign then goes into the
 * watch history.
 */
public class VideoEventSender {

    @NonNull
    private final MRGSAdvertisingCampaign campaign;
    @Nullable
    private final String payload;
    private boolean started;
    private boolean showSent;
    private int quartile;

    public VideoEventSender(@NonNull MRGSAdvertisingCampaign campaign, @Nullable String payload) {
        this.campaign = campaign;
        this.payload = payload;
    }

    private void send(@NonNull String event, @Nullable MRGSMap params) {
        MRGSLog.d("VideoEventSender campaign " + campaign.getId() + ": " + event);
        MRGSTransferManager.addToSendingBuffer(AdvertisingEventRequest.create(campaign.getId(), event, payload, params));
    }

    /**
     * The first start is "start", later ones (after a pause) "resume".
     */
    public void onStartVideo(@Nullable Context context) {
        send(started ? "resume" : "start", null);
        started = true;
    }

    public void onPauseVideo() {
        send("pause", null);
    }

    public void onClickVideo(@Nullable Context context) {
        send("click", null);
    }

    public void onClickBanner(@Nullable Context context) {
        send("clickBanner", null);
    }

    public void onMuteVideo(@Nullable Context context) {
        send("mute", null);
    }

    public void onVideoCompleted(@Nullable Context context) {
        quartile = 4;
        send("complete", null);
    }

    public void onVideoError(@Nullable Context context, @NonNull String description) {
        send("error", new MRGSMap().addObject("description", description));
    }

    /**
     * Progress is 0..1; each quartile passed (1/4, 1/2, 3/4) is reported once.
     */
    public void onPlayerProgress(@Nullable Context context, double progress) {
        int reached = (int) Math.min(3, Math.floor(progress * 4));
        while (quartile < reached) {
            quartile++;
            send("quartile", new MRGSMap().addObject("quartile", quartile));
        }
    }

    /**
     * Sent once per show, by the timer or on close, whichever comes first.
     */
    public void onShowCompleted(@Nullable Context context, long positionMs, boolean byTimer) {
        if (showSent) {
            return;
        }
        showSent = true;
        AdvertHistoryManager.getInstance().saveCampaign(campaign);
        send("show", new MRGSMap().addObject("position", positionMs).addObject("byTimer", byTimer));
    }
}
