/*
 * Drives one advertising slot, identified by id, from request to display. loadContent sends a
 * check request at most once per updateTimeout seconds. processContentCheck turns a response map
 * into a campaign, stores it and asks MRGSAdvertisingLoader to fetch its files, and the loader's
 * callbacks notify the LoadDelegate on the UI thread. showContent hands the cached campaign to the
 * playable, video or static controller, and completeReceiver deletes its files and notifies the
 * ShowDelegate. A stored campaign id marks a show in progress, so the next load can report one
 * that never finished.
 */
package games.my.mrgs.advertising.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.advertising.internal.controllers.PlayableAdsController;
import games.my.mrgs.advertising.internal.controllers.StaticAdsController;
import games.my.mrgs.advertising.internal.controllers.VideoAdsController;
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager;
import games.my.mrgs.advertising.internal.history.WatchHistory;
import games.my.mrgs.advertising.internal.requests.AdvertisingCheckRequest;
import games.my.mrgs.advertising.internal.requests.AdvertisingResponseHandler;
import games.my.mrgs.advertising.internal.requests.AdvertisingTestCheckRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSSharedPreferences;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.File;
import java.util.Map;

public class MRGSAdvertImpl implements MRGSAdvert, MRGSAdvertisingLoader.MRGSAdvertisingLoadingDelegate {
    @SuppressWarnings("FieldCanBeLocal")
    @NonNull
    private final Context context;

    /**
     * Registered with AdvertisingResponseHandler and sent in every check request.
     */
    private final int id;
    private boolean onlyVideo;
    private boolean html5supported = true;
    /**
     * Unix seconds of the last request or loading error. It starts at 0, so the first loadContent
     * always sends a request, and completeReceiver resets it on the main thread.
     */
    private volatile int lastUpdateTime = 0;
    /**
     * Throttle window for loadContent, in seconds.
     */
    private int updateTimeout = 60;

    @NonNull
    private MRGSAdvertisingLoader loader;

    /**
     * The campaign currently loaded or being shown. It is cleared when its files go missing, after
     * a show, on a loading error and in releaseMemory.
     */
    @Nullable
    private MRGSAdvertisingCampaign _campaign;

    private LoadDelegate loadDelegate;
    private ShowDelegate showDelegate;

    public MRGSAdvertImpl(@NonNull Context context, boolean onlyVideo, int id) {
        MRGSLog.vp("MRGSAdvertImpl " + onlyVideo + "id: " + id + "has context: ");
        this.context = context;
        this.loader = new MRGSAdvertisingLoader(this);
        this.onlyVideo = onlyVideo;
        this.id = id;
        AdvertisingResponseHandler.register(id, this);
    }

    @Override
    public void setLoadDelegate(LoadDelegate delegate) {
        this.loadDelegate = delegate;
    }

    @Override
    public void setShowDelegate(ShowDelegate delegate) {
        this.showDelegate = delegate;
    }

    @Override
    public void loadContent() {
        MRGSLog.function();
        loadContent(null);
    }

    /**
     * adsSettings may be null, as the no-argument overload passes; it is forwarded to the request
     * builder as given.
     */
    public void loadContent(@Nullable Map<String, Object> adsSettings) {
        final AdsDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(AdsDiagnostic.class);
        diagnostic.loadContent();

        MRGSLog.vp("MRGSAdvertImpl.loadContent only video: " + onlyVideo + " id: " + id);

        // Preference entries left from an earlier session are reported once and cleared before any
        // new request: a saved show campaign as appWasClosed, and a crash entry as appCrashed.
        String showCampaign = getShowCampaign();
        String campaignCrash = getCrashedCampaign();

        if (showCampaign != null) {
            reportUncompletedCampaign(showCampaign);
            resetShowCampaign();
        }

        if (campaignCrash != null) {
            reportCampaignCrashed(campaignCrash);
            resetCampaignWasCrashed();
        }

        int now = MRGS.timeUnix();

        // With updateTimeout 60 and lastUpdateTime 1000, a call at 1059 answers from the cache,
        // while a call at 1060 sends a request. The stamp is set before the background work, so a
        // second call inside the window does not send another request.
        if (now - lastUpdateTime >= updateTimeout) {
            lastUpdateTime = now;
            MRGSThreadUtil.invokeInBackground(() -> {

                // History, orientation and user agent are gathered on the background thread, and
                // the request is queued with MRGSTransferManager.
                WatchHistory history = WatchHistory.from(AdvertHistoryManager.getInstance().getShowedAdverts());
                boolean isPortrait = DeviceUtils.isPortraitOrientation(context);

                MRGSTransferManager.addToSendingBuffer(new AdvertisingCheckRequest.Builder()
                        .addAdvertisingId(id)
                        .enablePlayableAds(html5supported)
                        .setUserAgent(DeviceUtils.getUserAgent(context).orElse(""))
                        .checkOnlyVideo(onlyVideo)
                        .setWatchHistory(history)
                        .setPortraitOrientation(isPortrait)
                        .setAdsSettings(adsSettings)
                        .build());

            });

        } else {
            MRGSLog.d("MRGSAdvertImpl.loadContent reached timeout");
            // Inside the window the delegate is answered at once, on the calling thread, from the
            // cached state; canShowContent may drop a campaign whose files vanished, which turns
            // this into an error.
            if (loadDelegate != null) {
                if (canShowContent()) {
                    loadDelegate.onAdvertisingLoaded();
                } else {
                    loadDelegate.onAdvertisingLoadingError();
                }
            }
        }
    }

    /**
     * Requests one given campaign and skips both the throttle and the diagnostic flag. The
     * onlyVideo argument overwrites the field, so later loadContent calls keep using it.
     */
    public void loadContentForceCampaign(int campaignId, boolean onlyVideo) {
        MRGSLog.function();
        this.onlyVideo = onlyVideo;
        MRGSLog.vp("MRGSAdvertImpl.loadContentForceCampaign: " + campaignId + " only video: " + onlyVideo + " id: " + id);

        String showCampaign = getShowCampaign();
        String campaignCrash = getCrashedCampaign();

        if (showCampaign != null) {
            reportUncompletedCampaign(showCampaign);
            resetShowCampaign();
        }

        if (campaignCrash != null) {
            reportCampaignCrashed(campaignCrash);
            resetCampaignWasCrashed();
        }

        MRGSTransferManager.addToSendingBuffer(new AdvertisingTestCheckRequest.Builder()
                .addAdvertisingId(id)
                .setCampaignId(campaignId)
                .checkOnlyVideo(onlyVideo)
                .build());
    }

    @SuppressWarnings("deprecation")
    private void saveShowCampaign() {
        // Nothing is stored when no campaign is loaded.
        String campaignId = _campaign != null ? _campaign.getId() : null;

        if (campaignId != null) {
            // The entry stays until resetShowCampaign runs; if the app stops before that, the next
            // loadContent reports it as appWasClosed.
            SharedPreferences.Editor preferences = MRGSSharedPreferences.newInstance(context, "MRGSAdvertising").edit();
            preferences.putString("MRGSAdvertisingShowCampaign", campaignId);
            preferences.apply();
        }
    }

    private void resetShowCampaign() {
        SharedPreferences.Editor preferences = MRGSSharedPreferences.newInstance(context, "MRGSAdvertising").edit();
        preferences.remove("MRGSAdvertisingShowCampaign");
        preferences.apply();
    }

    @SuppressWarnings("WeakerAccess")
    private String getShowCampaign() {
        return MRGSSharedPreferences.newInstance(context, "MRGSAdvertising").getString("MRGSAdvertisingShowCampaign", null);
    }

    @SuppressWarnings("WeakerAccess")
    private void resetCampaignWasCrashed() {
        SharedPreferences.Editor preferences = MRGSSharedPreferences.newInstance(context, "MRGSAdvertising").edit();
        preferences.remove("MRGSAdvertisingCampaignCrash");
        preferences.apply();
    }

    @SuppressWarnings("WeakerAccess")
    private String getCrashedCampaign() {
        return MRGSSharedPreferences.newInstance(context, "MRGSAdvertising").getString("MRGSAdvertisingCampaignCrash", null);
    }

    private void reportUncompletedCampaign(String campaignId) {
        MRGSLog.function();
        AdvertisingMetrics.appWasClosed(campaignId);
    }

    private void reportCampaignCrashed(String campaignId) {
        MRGSLog.function();
        AdvertisingMetrics.appCrashed(campaignId);
    }

    /**
     * Returns true only when the loader reports content and the campaign's files exist in the
     * cache directory. If they do not, the remaining files are removed and _campaign is cleared,
     * so this check has side effects.
     */
    @Override
    public boolean canShowContent() {
        MRGSLog.function();

        if (loader.isContentAvailable() && _campaign != null) {
            if (loader.exists(MRGSAdvertisingUtils.getCacheDir(context), _campaign)) {
                return true;
            } else {
                deleteCampaignResources(_campaign);
                _campaign = null;
            }
        }
        return false;
    }

    private void showPlayableCampaign(Activity activity, String placementId) {
        saveShowCampaign();

        PlayableAdsController.showAds(
                activity,
                _campaign,
                placementId,
                completeReceiver
        );
    }

    private void showCampaign(Activity activity, String placementId) {
        saveShowCampaign();

        // Video campaigns register their impression links with AdTrackingLinkManager before
        // playback; static campaigns do not.
        if (_campaign.getType().equals(MRGSAdvertisingCampaign.ContentType.VIDEO)) {
            MRGSLog.d("Cross-promo add impression links");
            AdTrackingLinkManager.getInstance().addLinks(
                    activity,
                    _campaign.getImpressionLinks()
            );

            VideoAdsController.showAds(
                    activity,
                    _campaign,
                    placementId,
                    completeReceiver
            );
        } else {
            StaticAdsController.showAds(
                    activity,
                    _campaign,
                    placementId,
                    completeReceiver
            );
        }
    }

    @Override
    public void showContent() {
        // The no-argument form passes an empty placement id.
        showContent("");
    }

    @Override
    public void showContent(String placementId) {
        MRGSLog.function();

        final AdsDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(AdsDiagnostic.class);
        diagnostic.showContent();

        final MRGService instance = MRGService.getInstance();
        final Activity activity = instance.getCurrentActivity();

        // Nothing is shown, and no delegate is called, when there is no showable campaign.
        if (canShowContent()) {
            if (_campaign != null) {
                if (_campaign.getType() == MRGSAdvertisingCampaign.ContentType.PLAYABLE) {
                    showPlayableCampaign(activity, placementId);
                } else {
                    showCampaign(activity, placementId);
                }
            }
        }
    }

    @Override
    public void onContentLoaded() {
        MRGSLog.vp("MRGSAdvertising content loaded");

        // Loaded is reported only when the loader also says content is available; otherwise no
        // load callback fires from here.
        if (loader.isContentAvailable()) {
            MRGSThreadUtil.runOnUiThread(() -> {
                if (loadDelegate != null) {
                    loadDelegate.onAdvertisingLoaded();
                }
            });
        }
    }

    @Override
    public void onContentLoadingFailed(FileLoader.LoadingStatus status) {
        MRGSLog.error("MRGSAdvertising can not load content " + status);

        // Posted to the UI thread, and the delegate is read when the post runs.
        MRGSThreadUtil.runOnUiThread(() -> {
            if (loadDelegate != null) {
                loadDelegate.onAdvertisingLoadingError();
            }
        });
    }

    public void processContentCheck(MRGSMap bodyMap) {
        MRGSAdvertisingCampaign campaign = MRGSAdvertisingCampaign.fromMRGSMap(bodyMap);

        processCampaign(campaign);
    }

    public void processCampaign(MRGSAdvertisingCampaign campaign) {
        // A null campaign leaves the current _campaign untouched and is only logged.
        if (campaign != null) {
            _campaign = campaign;
            // The suitable image path is computed here only for the log line.
            MRGSPair<String, String> imagePathCampaignPair = MRGSAdvertisingUtils.getSuitableImagePath(
                    campaign,
                    MRGSDevice.getInstance().getApplicationWidth(),
                    MRGSDevice.getInstance().getApplicationHeight()
            );

            MRGSLog.d("MRGSAdvertising processContent for campaign: "
                    + imagePathCampaignPair.second
                    + ", id: " + _campaign.getId()
                    + ", url: " + imagePathCampaignPair.first);

            File cacheDir = MRGSAdvertisingUtils.getCacheDir(context);

            // Files go into the same cache directory that canShowContent and
            // deleteCampaignResources use.
            loader.loadContent(_campaign, cacheDir);
        } else {
            MRGSLog.d("MRGSAdvertising processContent for campaign: empty or incorrect");
        }
    }

    private void deleteCampaignResources(MRGSAdvertisingCampaign campaign) {
        File rootDir = MRGSAdvertisingUtils.getCacheDir(context);

        loader.removeContent(campaign, rootDir);
    }

    /**
     * When uncompleted is true, the saved show id is kept so the next loadContent reports
     * appWasClosed; otherwise it is cleared. Files are deleted and _campaign cleared in both
     * cases, and the ShowDelegate is notified even when no campaign was set.
     */
    private void campaignComplete(boolean isUserComplete, boolean uncompleted) {
        if (_campaign != null) {

            if (!uncompleted) {
                resetShowCampaign();
            }

            MRGSLog.d("MRGSAdvertising campaignComplete id: " + _campaign.getId() + " skipped: " + isUserComplete);
            deleteCampaignResources(_campaign);
            _campaign = null;
        }
        if (showDelegate != null) {
            showDelegate.onAdvertisingFinished(isUserComplete);
        }
    }

    /**
     * Stamping lastUpdateTime makes loadContent calls within the next updateTimeout seconds answer
     * from the now empty cache with an error instead of requesting again.
     */
    public void onLoadingError() {
        _campaign = null;
        lastUpdateTime = MRGS.timeUnix();

        MRGSThreadUtil.runOnUiThread(() -> {
            if (loadDelegate != null) {
                loadDelegate.onAdvertisingLoadingError();
            }
        });
    }

    /**
     * Deletes the cached files of the current campaign, if there is one.
     */
    public void releaseMemory() {
        if (_campaign != null) {
            deleteCampaignResources(_campaign);
            _campaign = null;
        }
    }

    /**
     * Runs on the main looper. Resetting lastUpdateTime to 0 lets the next loadContent request a
     * new campaign at once. The value of the skipped extra is passed as isUserComplete and
     * forwarded to onAdvertisingFinished.
     */
    private final ResultReceiver completeReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            lastUpdateTime = 0;
            boolean uncompleted = data.getBoolean("games.my.mrgs.advertising.callback.uncompleted", false);
            boolean isUserComplete = data.getBoolean("games.my.mrgs.advertising.callback.skipped", false);

            campaignComplete(isUserComplete, uncompleted);
        }
    };
}
