/*
 * Loads a roller of ad campaigns, caches it and its files on disk, tells registered delegates when
 * the content is ready, counts new content for a listener and opens the showcase screen.
 * loadContent either reuses the stored roller, when it is under six hours old and matches any test
 * id, or queues a network request. processContentCheck parses a reply, and processSlider prunes
 * cached files the new roller no longer uses, saves the roller and preloads its files.
 * CampaignLoader reports the outcome of that preload through onContentLoaded and
 * onContentLoadingFailed. isDownloadRun allows one load at a time and is cleared only on reuse, a
 * processed reply or onRequestFailure. Most delegate and listener callbacks are posted to the UI
 * thread.
 */
package games.my.mrgs.showcase.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.config.ShowcaseConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.showcase.internal.data.CampaignLoader;
import games.my.mrgs.showcase.internal.data.FileLoader;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.data.TitleManager;
import games.my.mrgs.showcase.internal.data.storage.ShowcaseStorage;
import games.my.mrgs.showcase.internal.history.HistoryManager;
import games.my.mrgs.showcase.internal.history.WatchHistory;
import games.my.mrgs.showcase.internal.metrics.AdsMetrics;
import games.my.mrgs.showcase.internal.requests.RollerAdsRequest;
import games.my.mrgs.showcase.internal.requests.RollerAdsTestRequest;
import games.my.mrgs.showcase.internal.ui.showcase.ShowcaseActivity;
import games.my.mrgs.showcase.internal.utils.AdsUtils;
import games.my.mrgs.showcase.internal.utils.FileUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MRGSShowcaseImpl extends MRGSShowcase implements CampaignLoader.CampaignLoaderListener, MRGSRemoteConfig.OnUpdateConfigListener {

    /**
     * Receives the outcome of a load; each callback goes to a copy of the delegate list, so a
     * delegate may remove itself while being notified.
     */
    public interface LoadDelegate {
        void onAdvertisingLoaded(@NonNull RollerAds rollerAds);
        void onAdvertisingLoadingError();
    }

    /**
     * A stored roller older than six hours is requested again even when the load is not forced.
     */
    private static final long ADS_UPDATE_TIMEOUT = TimeUnit.HOURS.toMillis(6);

    private final Context context;
    private final CampaignLoader loader;
    private final ShowcaseStorage storage;
    /**
     * Delegates are kept in insertion order with duplicates allowed, so one delegate added twice
     * is notified twice and remove drops one occurrence.
     */
    private final List<LoadDelegate> loadDelegates = new ArrayList<>();
    /**
     * Current roller: read from storage at construction, replaced by processSlider and cleared by
     * sliderComplete and clearLoadedData.
     */
    @Nullable
    private RollerAds rollerAds;
    @Nullable
    private TitleManager titleManager;

    /**
     * Set when a load starts; while set, loadContent ignores calls, including the force flag.
     */
    private boolean isDownloadRun = false;
    /**
     * Set when a new-content count was ready but no listener was registered; setNewContentListener
     * delivers it later.
     */
    private boolean hasNewContent;
    private int newContents = 0;
    private MRGSShowcase.OnShowListener showListener;
    private MRGSShowcase.OnNewContentListener newContentListener;
    /**
     * Kept from the last loadContent call; while true, notifyHasNewContent computes and reports
     * nothing.
     */
    private boolean isForceDownloading = false;
    /**
     * -1 means no test roller; any other value forces a request for that roller id whenever the
     * stored roller has a different id.
     */
    private int testRollerAdsId = -1;
    private boolean isDebugModeEnabled = false;

    public MRGSShowcaseImpl(@NonNull Context context) {
        this.context = context;
        storage = new ShowcaseStorage(context);
        // The storage is updated before the last loaded roller is read, so canShowContent and
        // loadContent can use it before any network reply.
        storage.updateStorage();
        rollerAds = storage.readLastLoadedRollerAds();
        loader = new CampaignLoader(this);
    }

    /**
     * Takes its storage and loader from the caller and does not call updateStorage.
     */
    MRGSShowcaseImpl(@NonNull Context context, @NonNull ShowcaseStorage storage, @NonNull CampaignLoader loader) {
        this.context = context;
        this.storage = storage;
        rollerAds = storage.readLastLoadedRollerAds();
        this.loader = loader;
    }

    public void addLoadDelegate(@NonNull LoadDelegate loadDelegate) {
        loadDelegates.add(loadDelegate);
    }

    public void removeLoadDelegate(@NonNull LoadDelegate loadDelegate) {
        loadDelegates.remove(loadDelegate);
    }

    @Nullable
    public ShowcaseConfig getConfig() {
        // Returns null until a remote config has been received.
        MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
        return config != null ? config.getShowcaseConfig() : null;
    }

    @Override
    public void setNewContentListener(@Nullable OnNewContentListener newContentListener) {
        this.newContentListener = newContentListener;
        // A pending count is delivered once on registration and then cleared, so a listener set
        // later does not get it again.
        if (hasNewContent && this.newContentListener != null) {
            newContentListener.onNewContent(newContents);
            hasNewContent = false;
        }
    }

    @Override
    public void setShowListener(@Nullable OnShowListener showListener) {
        this.showListener = showListener;
    }

    public void loadContent(boolean force) {
        MRGSLog.function();

        ShowcaseDiagnostic integrationLogger = MRGSIntegrationCheck.getDiagnosticInfo(ShowcaseDiagnostic.class);
        integrationLogger.loadContent();

        if (!isDownloadRun) {
            isDownloadRun = true;
            isForceDownloading = force;
            // The stored roller is checked for reuse only when one exists and the load is not
            // forced; otherwise a request is sent.
            if (rollerAds != null && !force) {
                loadContentIfNeed(rollerAds);
            } else {
                loadContentForce();
            }
        }
    }

    private void loadContentIfNeed(@NonNull RollerAds rollerAds) {
        // Example: test id 5 and stored roller id "7" do not match, so a new request is sent.
        if (testRollerAdsId > -1 && !String.valueOf(testRollerAdsId).equals(rollerAds.getId())) {
            loadContentForce();
            return;
        }

        long lastUpdateTime = storage.readTimestamp();
        // Example: a timestamp seven hours old gives seven hours, which is at least six, so the
        // roller is requested again.
        if (System.currentTimeMillis() - lastUpdateTime >= ADS_UPDATE_TIMEOUT) {
            loadContentForce();
        } else {
            MRGSLog.vp(TAG + " content already loaded");
            // No reply will come on this path, so the guard is cleared here so that later loads
            // can run.
            isDownloadRun = false;

            if (!loadDelegates.isEmpty()) {
                // With the files on disk, success is reported at once on the calling thread;
                // otherwise a preload starts and its result comes through onContentLoaded or
                // onContentLoadingFailed.
                if (canShowContent()) {
                    notifyLoadDelegateSuccess(rollerAds);
                } else {
                    loader.preLoadContent(rollerAds, AdsUtils.getCacheDir(context));
                }
            }

            notifyHasNewContent();
        }
    }

    private void loadContentForce() {
        // The history of shown adverts goes with both request types.
        WatchHistory history = WatchHistory.from(HistoryManager.getInstance().getShowedAdverts());
        if (testRollerAdsId > -1) {
            MRGSLog.vp(TAG + " loadContent with campaignId: " + testRollerAdsId);
            RollerAdsTestRequest requestModel = RollerAdsTestRequest.newRequest(testRollerAdsId, history);
            // Nothing waits for the reply here; isDownloadRun stays set until processContentCheck
            // or onRequestFailure clears it.
            MRGSTransferManager.addToSendingBuffer(requestModel);
        } else {
            MRGSLog.vp(TAG + " loadContent");
            // The user agent comes back asynchronously, so the request is queued from the callback
            // and not before this method returns.
            DeviceUtils.getUserAgentAsync(context, userAgent -> {
                RollerAdsRequest rollerAdsRequest = RollerAdsRequest.newRequest(userAgent, history);
                MRGSTransferManager.addToSendingBuffer(rollerAdsRequest);
            });
        }
    }

    @Override
    public boolean canShowContent() {
        MRGSLog.function();

        if (context == null) {
            return false;
        }

        // True only when the loader reports content available and every file of the current roller
        // is in the cache directory.
        if (loader.isContentAvailable()) {
            if (rollerAds != null) {
                if (loader.exists(rollerAds, AdsUtils.getCacheDir(context))) {
                    return true;
                }
                // When the loader reports content but this roller's files are not all present, its
                // cached campaign files are deleted as a side effect of the check.
                deleteSliderResources(rollerAds);
            }
        }

        return false;
    }

    @Override
    public void showContent() {
        MRGSLog.function();

        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        // With no current activity, nothing is shown and nothing is reported.
        if (currentActivity != null) {
            showContent(currentActivity);
        }
    }

    public void showContent(int roller_id) {
        // The test id persists and steers later loadContent calls until clearLoadedData resets it;
        // this call shows the current roller and does not load the test roller.
        testRollerAdsId = roller_id;
        showContent();
    }

    private void showContent(@NonNull Activity activity) {
        ShowcaseDiagnostic integrationLogger = MRGSIntegrationCheck.getDiagnosticInfo(ShowcaseDiagnostic.class);
        integrationLogger.showContent();

        // The roller saved here as shown is the baseline that notifyHasNewContent compares
        // against; it may be null.
        storage.saveShowedRollerAds(rollerAds);
        ShowcaseActivity.start(activity);
    }

    public void onShowCompleted () {
        if (rollerAds != null) {
            // A close metric is recorded for the current roller before the show listener is told.
            AdsMetrics.appWasClosed(rollerAds.getId());
        }
        if (showListener != null) {
            showListener.onShowFinished();
        }
    }

    @Override
    public void onContentLoaded(@NonNull String url) {
        MRGSLog.vp(TAG + " content loaded");

        // Work is posted to the UI thread, where the delegate list is checked; the roller is saved
        // as shown only when there are delegates to notify.
        if (rollerAds != null && loader.isContentAvailable()) {
            // dispatch call to callbacks in main thread
            MRGSThreadUtil.runOnUiThread(() -> {
                if (!loadDelegates.isEmpty()) {
                    storage.saveShowedRollerAds(rollerAds);
                    notifyLoadDelegateSuccess(rollerAds);
                }
            });
        }
    }

    @Override
    public void onContentLoadingFailed(@NonNull String url, @NonNull FileLoader.LoadingStatus status) {
        MRGSLog.error(TAG + " can not load content " + status);
        // Failures are reported to delegates on the UI thread.
        MRGSThreadUtil.runOnUiThread(this::notifyLoadDelegateError);
    }

    public void processContentCheck(@NonNull JSONObject response) {
        // The guard is cleared before parsing, so a failed parse still lets a later loadContent
        // run.
        isDownloadRun = false;
        try {
            RollerAds rollerAds = new RollerAds(response);
            processSlider(rollerAds);
            notifyHasNewContent();
        } catch (Exception e) {
            MRGSLog.error(TAG + " couldn't process content, cause: ", e);
            MRGSThreadUtil.runOnUiThread(this::notifyLoadDelegateError);
        }
    }

    private void processSlider(@NonNull RollerAds rollerAds) {
        // Pruning must run before the field is replaced, because sliderComplete deletes the files
        // of this.rollerAds, which is still the old roller here.
        clearCacheIfNeed(rollerAds, this.rollerAds);

        this.rollerAds = rollerAds;
        MRGSLog.vp(TAG + " processContent for slider id: " + rollerAds.getId());
        storage.saveLastLoadedRollerAds(rollerAds);

        if (context != null) {
            loader.preLoadContent(rollerAds, AdsUtils.getCacheDir(context));
        }
    }

    private void clearCacheIfNeed(@NonNull RollerAds newRollerAds, @Nullable RollerAds oldRollerAds) {
        if (oldRollerAds != null) {
            // A different roller id drops the old roller entirely: its stored copy is cleared and
            // all its campaign files are deleted.
            if (!oldRollerAds.getId().equals(newRollerAds.getId())) {
                storage.clearLastLoadedRollerAds();
                sliderComplete();
            } else {
                // copy collection new
                Set<String> newContentsIds = new HashSet<>();
                // Same roller id: only campaigns missing from the new roller lose their files.
                // Example: old campaigns a, b and c with new campaigns b, c and d delete a.
                for (Campaign campaign : newRollerAds.getCampaigns()) {
                    newContentsIds.add(campaign.getId());
                }
                // remove same
                List<Campaign> deleteContent = new ArrayList<>();
                for (Campaign campaign : oldRollerAds.getCampaigns()) {
                    if (!newContentsIds.contains(campaign.getId())) {
                        deleteContent.add(campaign);
                    }
                }
                // delete remaining
                for (Campaign campaign : deleteContent) {
                    deleteCampaignResources(campaign);
                }
            }
        }
    }

    private void sliderComplete() {
        MRGSLog.function();
        // Deletes the cached files of the current roller and then forgets it.
        if (rollerAds != null) {
            MRGSLog.vp(TAG + " sliderComplete id: " + rollerAds.getId());
            deleteSliderResources(rollerAds);
            rollerAds = null;
        }
    }

    private void deleteSliderResources(@NonNull RollerAds rollerAds) {
        for (Campaign campaign : rollerAds.getCampaigns()) {
            deleteCampaignResources(campaign);
        }
    }

    private void deleteCampaignResources(@NonNull Campaign campaign) {
        if (context != null) {
            // Each campaign's files are removed by the loader from the cache directory.
            loader.removeContent(campaign, AdsUtils.getCacheDir(context));
        }
    }

    /**
     * Counts distinct recipient ids in the new roller. With no old roller or a different roller
     * id, all of them count. Example: recipients 1, 1 and 2 give 2. With the same id, only ids
     * absent from the old roller count. Example: new 1, 2 and 3 against old 2, 3 and 4 give 1.
     */
    int compareContent(@NonNull RollerAds newRollerAds, @Nullable RollerAds oldRollerAds) {
        Set<Integer> recipientIds = new HashSet<>();
        for (Campaign campaign : newRollerAds.getCampaigns()) {
            recipientIds.add(campaign.getRecipientId());
        }

        if (oldRollerAds == null) {
            return recipientIds.size();
        }

        if (!newRollerAds.getId().equals(oldRollerAds.getId())) {
            return recipientIds.size();
        }

        // copy recipient ids
        Map<Integer, Campaign> oldRecipients = new TreeMap<>();
        for (Campaign campaign : oldRollerAds.getCampaigns()) {
            // Only the keys are looked up, so a later campaign with the same recipient id
            // overwriting an earlier one does not change the count.
            oldRecipients.put(campaign.getRecipientId(), campaign);
        }
        // get recipient ids which doesn't contains in previous content
        int newContentCount = 0;
        for (Integer newId : recipientIds) {
            if (!oldRecipients.containsKey(newId)) {
                newContentCount++;
            }
        }

        return newContentCount;
    }

    public void onRequestFailure(MRGSMap message, String response, MRGSMap extra) {
        MRGSLog.d(TAG + " onRequestFailure, cause: " + response);

        // Clears the guard so a later load can run, then reports the error to the delegates on the
        // UI thread.
        isDownloadRun = false;
        MRGSThreadUtil.runOnUiThread(this::notifyLoadDelegateError);
    }

    private void notifyHasNewContent() {
        if (!isForceDownloading && rollerAds != null) {
            // Compares the current roller with the copy saved as shown under the same id; a count
            // of zero reports nothing.
            RollerAds oldContent = storage.readShowedRollerAds(rollerAds.getId());
            newContents = compareContent(rollerAds, oldContent);
            // dispatch call to callback in main thread
            if (newContents > 0) {
                MRGSThreadUtil.runOnUiThread(() -> {
                    if (newContentListener != null) {
                        newContentListener.onNewContent(newContents);
                    } else {
                        // Without a listener, the count is kept until setNewContentListener is
                        // called.
                        hasNewContent = true;
                    }
                });
            }
        }
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        isDebugModeEnabled = debugModeEnabled;
    }

    public boolean isDebugModeEnabled() {
        return isDebugModeEnabled;
    }

    @Override
    public void clearLoadedData() {
        // Resets the test id, the roller in memory and the storage, then deletes the whole cache
        // directory; isDownloadRun is left as it is.
        testRollerAdsId = -1;
        rollerAds = null;
        storage.reset();
        clearCache();
    }

    @Override
    public void clearCache() {
        FileUtils.deleteDirectory(AdsUtils.getCacheDir(context));
    }

    private void notifyLoadDelegateSuccess(@NonNull RollerAds rollerAds) {
        // Iterating over a copy lets delegates add or remove themselves during the callback
        // without a ConcurrentModificationException.
        List<LoadDelegate> delegates = new ArrayList<>(loadDelegates);
        for (LoadDelegate delegate : delegates) {
            delegate.onAdvertisingLoaded(rollerAds);
        }
    }

    private void notifyLoadDelegateError() {
        List<LoadDelegate> delegates = new ArrayList<>(loadDelegates);
        for (LoadDelegate delegate : delegates) {
            delegate.onAdvertisingLoadingError();
        }
    }

    @Override
    public void onConfigUpdated(@NonNull MRGSConfig config) {
        // The title image is refreshed only when the config has a showcase section.
        if (config.getShowcaseConfig() != null) {
            checkShowcaseImageTitle(config.getShowcaseConfig());
        }
    }

    @Nullable
    public Bitmap getTitleBitmap() {
        // Null until a config with a header image URL has arrived.
        if (titleManager != null) {
            return titleManager.getTitleImage();
        }

        MRGSLog.d("Showcase Title Manager is null.");
        return null;
    }

    private void checkShowcaseImageTitle(@NonNull ShowcaseConfig config) {
        // When the header is hidden or the URL is empty, any earlier title manager is kept.
        // Otherwise a new one replaces it and starts loading the image.
        if (config.shouldHideHeader() || MRGSStringUtils.isEmpty(config.getImgUrl())) {
            MRGSLog.d("Title Load not needed!!!");
        } else {
            titleManager = new TitleManager(config.getImgUrl());
            titleManager.loadTitleImageFile();
        }
    }
}
