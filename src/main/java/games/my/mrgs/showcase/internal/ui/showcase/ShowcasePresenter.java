/*
 * Drives the showcase. The factory binds a new presenter to a view, and loadContent registers it
 * as a load delegate on the showcase object before requesting content. A load with campaigns
 * builds a campaign adapter over a data source and cache directory, records and sends the roller
 * show, counts the first slide as shown, and hands the adapter to the view. An empty or failed
 * load makes the view show a dialog. Snap callbacks and clicks send per-campaign events, with one
 * AdsEvents object kept per campaign id. onDetach drops the view and unregisters, and onClose
 * reports completion at most once.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.config.ShowcaseConfig;
import games.my.mrgs.showcase.internal.MRGSShowcaseImpl;
import games.my.mrgs.showcase.internal.common.ClickableRecyclerAdapter;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.showcase.internal.data.CampaignAdapter;
import games.my.mrgs.showcase.internal.data.DataSource;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.history.HistoryManager;
import games.my.mrgs.showcase.internal.metrics.AdsEvents;
import games.my.mrgs.showcase.internal.metrics.AdsMetrics;
import games.my.mrgs.showcase.internal.requests.AdevertisingShowRollerRequest;
import games.my.mrgs.showcase.internal.utils.AdsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ShowcasePresenter implements Contract.Presenter,
        ClickableRecyclerAdapter.OnItemClickListener,
        MRGSShowcaseImpl.LoadDelegate {

    private static final String TAG = "ShowcasePresenter";
    /**
     * Cleared by onDetach; every later use checks it for null.
     */
    private Contract.View view;
    @Nullable
    private RollerAds rollerAds;
    private CampaignAdapter adapter;
    private final MRGSShowcaseImpl showcase;
    /**
     * Set on each resume and cleared by the first accepted click, so only one store link opens
     * until the screen resumes again.
     */
    private boolean bannerClickEnabled;
    private boolean isCloseSent = false;
    /**
     * Positions already reported as shown. Each position sends its show event at most once per
     * presenter.
     */
    private final SparseBooleanArray showed = new SparseBooleanArray();
    /**
     * Campaign id to its event sender, filled lazily by getAdsEvent.
     */
    private final HashMap<String, AdsEvents> adsEvents = new HashMap<>();

    private ShowcasePresenter(@NonNull Contract.View view,
                              @NonNull MRGSShowcaseImpl showcase) {
        this.view = view;
        this.showcase = showcase;
        // The presenter registers with the view during construction, so the caller only needs the
        // factory call.
        this.view.setPresenter(this);
    }

    @NonNull
    public static Contract.Presenter newInstance(@NonNull Contract.View view,
                                                 @NonNull MRGSShowcaseImpl showcase) {
        return new ShowcasePresenter(view, showcase);
    }

    @Nullable
    @Override
    public ShowcaseConfig getShowCaseConfig() {
        return showcase.getConfig();
    }

    @Nullable
    @Override
    public Bitmap getTitleBitmap() {
        return showcase.getTitleBitmap();
    }

    // region Lifecycle
    @Override
    public void loadContent() {
        // The delegate is added before the request so this load's result reaches
        // onAdvertisingLoaded or onAdvertisingLoadingError.
        showcase.addLoadDelegate(this);
        showcase.loadContent(true);
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.onStart();
        }
    }

    @Override
    public void onResume() {
        bannerClickEnabled = true;
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            adapter.onStop();
        }
    }

    @Override
    public void onDetach() {
        // After this, results that still arrive find no view and show nothing.
        view = null;
        showcase.removeLoadDelegate(this);
    }

    @Override
    public void onClose() {
        // onClose can be reached from the close button, back press, the dialogs and onDestroyView.
        // The flag ensures onShowCompleted and dismiss run only the first time.
        if (!isCloseSent) {
            isCloseSent = true;
            showcase.onShowCompleted();
            if (view != null) {
                view.dismiss();
            }
        }
    }
    // endregion

    @NonNull
    private AdsEvents getAdsEvent(@NonNull Campaign campaign) {
        AdsEvents adsEvent;
        // Creates and caches an AdsEvents object on first use, so repeated events for one campaign
        // share the same object.
        adsEvent = adsEvents.get(campaign.getId());
        if (adsEvent == null) {
            adsEvent = new AdsEvents(campaign);
            adsEvents.put(campaign.getId(), adsEvent);
        }
        return adsEvent;
    }

    @Override
    public void onSnapToPosition(int position) {
        onShowSliderAtPosition(position);
    }

    private void onShowSliderAtPosition(int position) {
        if (rollerAds != null) {
            List<Campaign> campaigns = rollerAds.getCampaigns();
            // Example: with 3 campaigns, snapping to position 1 twice sends one event, and
            // position 5 sends none.
            if (!showed.get(position, false) && position < campaigns.size()) {
                showed.put(position, true);
                Context context = MRGService.getAppContext();
                AdsEvents adsEvents = getAdsEvent(campaigns.get(position));
                adsEvents.sendShowCampaignInSliderEvent(context, rollerAds.getId());
            }
        }
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // Example: with 4 campaigns, positions 0 to 3 open a link, while -1 or 4 are ignored. A
        // second click before the next resume is ignored as well.
        if (rollerAds != null && bannerClickEnabled && position >= 0 && position < rollerAds.getCampaignsSize()) {
            bannerClickEnabled = false;
            openStoreLink(rollerAds.getCampaigns().get(position));
        }
    }

    private void openStoreLink(@NonNull Campaign campaign) {
        try {
            MRGSLog.vp(TAG + " openStoreLink: " + campaign.getLink());
            Context context = MRGService.getAppContext();
            AdsEvents adsEvents = getAdsEvent(campaign);
            // The click event is sent before the intent starts, so it is recorded even when no app
            // can open the link.
            adsEvents.sendAdvertisingClicked(context);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MRGSLog.vp(TAG + " openStoreLink error: browser not found");
            AdsMetrics.linkCheckingError(campaign.getId());
        }
    }

    @Override
    public void onAdvertisingLoaded(@NonNull RollerAds rollerAds) {
        boolean noAds = rollerAds.getCampaignsSize() == 0;
        // An empty result only shows the dialog; rollerAds and the adapter keep their previous
        // values.
        if (noAds) {
            if (view != null) {
                view.onNoAds();
            }
        } else {
            this.rollerAds = rollerAds;
            File cacheDir = AdsUtils.getCacheDir(MRGService.getAppContext());
            DataSource dataSource = new DataSource(this.rollerAds, cacheDir);
            adapter = new CampaignAdapter(
                    MRGService.getAppContext(),
                    dataSource,
                    showcase.isDebugModeEnabled()
            );
            adapter.setItemClickListener(this);
            sendSliderShowAction(this.rollerAds.getId());
            // Position 0 is visible without any snap, so it is counted here; later positions are
            // counted on fling.
            onShowSliderAtPosition(0);

            if (view != null) {
                view.showContent(adapter);
            }
        }
    }

    private void sendSliderShowAction(@NonNull String rollerId) {
        MRGSLog.function();
        // The roller id is saved to history, then a show request is queued in the transfer buffer
        // for sending.
        HistoryManager.getInstance().saveRoller(rollerId);
        AdevertisingShowRollerRequest request =
                AdevertisingShowRollerRequest.createRequest(rollerId);
        MRGSTransferManager.addToSendingBuffer(request);
    }

    @Override
    public void onAdvertisingLoadingError() {
        MRGSLog.vp(TAG + " onAdvertisingLoadingError, close showcase.");
        if (view != null) {
            view.onLoadFailedAds();
        }
    }

    @Override
    public void enableGridMode(boolean enabled) {
        if (adapter != null) {
            adapter.enableGreedMode(enabled);
        }
    }
}
