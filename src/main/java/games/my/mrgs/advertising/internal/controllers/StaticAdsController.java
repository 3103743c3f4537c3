/*
 * Hosts one image ad in a dialog fragment and reports how it ended to the caller's ResultReceiver.
 * showAds packs the campaign as JSON, the payload and the receiver into the fragment's arguments;
 * the fragment then builds a controller from that bundle and forwards its lifecycle and clicks to
 * it. onViewCreated decodes the cached image off the main thread, then shows it or closes the ad.
 * Each entry point re-reads the weak fragment reference and does nothing once the fragment is
 * gone. close may be reached from several paths, but only the first call dismisses the fragment
 * and sends a result.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.os.BundleCompat;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.AdvertisingMetrics;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.advertising.internal.MRGSAdvertisingUtils;
import games.my.mrgs.advertising.internal.StaticAdsFragment;
import games.my.mrgs.advertising.internal.VideoEventSender;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSImageUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Drives one image ad in a StaticAdsFragment: loads the campaign's image fitted to the screen,
 * opens the link on a tap (once per resume), and reports the result on close.
 */
@SuppressWarnings("deprecation")
public class StaticAdsController {
    /**
     * These keys are shared by showAds, which writes the arguments bundle, and the constructor,
     * which reads it; renaming one side alone leaves the campaign or receiver null and the ad
     * closes at once.
     */
    private static final String CAMPAIGN_KEY = "campaign";
    private static final String PAYLOAD_KEY = "payload";
    private static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    /**
     * Weak so the pending background image load does not keep a dismissed fragment from being
     * collected; every callback re-checks it.
     */
    private final WeakReference<StaticAdsFragment> weakFragment;
    private final ResultReceiver resultReceiver;
    private MRGSAdvertisingCampaign campaign;
    private VideoEventSender eventSender;
    /**
     * Starts false and is set by onResume; onImageClick clears it, so any number of taps between
     * two resumes opens the link once.
     */
    private boolean clickEnabled;
    /**
     * Back, the close button and a load failure can all call close; this flag lets only the first
     * one dismiss the fragment and send a result.
     */
    private boolean closed;

    public static void showAds(Activity activity, MRGSAdvertisingCampaign campaign, String payload,
                               @NonNull ResultReceiver resultReceiver) {
        if (activity == null || activity.isDestroyed()) {
            MRGSLog.d("MRGSAdvertising showStaticAds failed, cause: no live activity.");
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        StaticAdsFragment fragment = new StaticAdsFragment();
        Bundle args = new Bundle();
        // The campaign travels as a JSON string so it fits in the arguments bundle; the
        // constructor turns it back with fromMRGSMap.
        args.putString(CAMPAIGN_KEY, campaign.toMRGSMap().asJsonString());
        args.putString(PAYLOAD_KEY, payload);
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        fragment.setArguments(args);
        fragment.show(fm, StaticAdsController.class.getSimpleName());
    }

    public StaticAdsController(StaticAdsFragment fragment, Bundle intent) {
        weakFragment = new WeakReference<>(fragment);
        resultReceiver = BundleCompat.getParcelable(intent, EXTRA_RESULT_RECEIVER, ResultReceiver.class);
        String json = intent.getString(CAMPAIGN_KEY);
        // A missing or unreadable campaign leaves both campaign and eventSender null; every use of
        // eventSender comes after a campaign null check, and onViewCreated then closes the ad as
        // uncompleted.
        campaign = json == null ? null : MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(json));
        if (campaign != null) {
            eventSender = new VideoEventSender(campaign, intent.getString(PAYLOAD_KEY));
        } else {
            MRGSLog.d("StaticAdsController can not extract campaign");
        }
    }

    public void onViewCreated() {
        StaticAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }
        // With no receiver, close still dismisses the fragment but sends no result.
        if (campaign == null || resultReceiver == null) {
            close(true);
            return;
        }
        File cacheDir = MRGSAdvertisingUtils.getCacheDir(fragment.getActivity());
        String path = MRGSAdvertisingUtils.getImageLocalFilePath(cacheDir, campaign);
        // The first lambda runs in the background; the second gets its value wrapped in a further
        // Optional, so both levels must be present before the bitmap is used.
        ThreadUtils.invokeInBackground(() -> {
            Rect size = MRGSImageUtils.getBitmapSize(path);
            // The bounds are read first; an empty Rect, for example when the cached file is
            // missing or not an image, skips decoding and leads to the failure branch.
            if (size.isEmpty()) {
                return Optional.<Bitmap>empty();
            }
            MRGSDevice device = MRGSDevice.getInstance();
            // Source and screen sizes are passed so the loader can fit the image to the screen; a
            // null bitmap becomes an empty Optional.
            return Optional.ofNullable(MRGSImageUtils.loadScaledBitmapFromFilePath(path, size.width(), size.height(),
                    device.getScreenWidth(), device.getScreenHeight()));
        }, result -> {
            StaticAdsFragment current = weakFragment.get();
            // If the fragment or its view is gone by the time the load ends, nothing is shown; a
            // dead fragment also skips the error path, since close would return anyway.
            if (result.isPresent() && result.get().isPresent() && current != null && current.getView() != null) {
                Bitmap bitmap = result.get().get();
                View root = current.getView();
                current.showImageAdDrawable(new BitmapDrawable(current.getResources(), bitmap));
                // Queued on the view so the image view is positioned from the decoded bitmap size
                // after this callback has set the drawable.
                root.post(() -> current.positionImageView(bitmap.getWidth(), bitmap.getHeight()));
                current.showCloseButton();
                eventSender.onShowCompleted(MRGService.getAppContext(), 0, false);
            } else if (current != null) {
                AdvertisingMetrics.contentLoadingError(campaign.getId());
                close(true);
            }
        });
    }

    public void onResume() {
        clickEnabled = true;
    }

    /**
     * Back is treated exactly like the close button, so it ends the ad as completed.
     */
    public void onBackPressed() {
        onCloseButtonClick();
    }

    public void onCloseButtonClick() {
        close(false);
    }

    public void onImageClick() {
        StaticAdsFragment fragment = weakFragment.get();
        if (!clickEnabled || fragment == null || campaign == null) {
            return;
        }
        clickEnabled = false;
        // The click is reported before the link opens, so it is counted even when no app can open
        // the link; that failure is only logged and the ad stays on screen.
        eventSender.onClickBanner(fragment.getActivity());
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink())));
        } catch (Exception e) {
            MRGSLog.d("MRGSAdvertising openStoreLink error: " + e);
        }
    }

    private void close(boolean isUncompleted) {
        StaticAdsFragment fragment = weakFragment.get();
        if (closed || fragment == null) {
            return;
        }
        closed = true;
        // Allows state loss so dismissing still works after the activity has saved its state, for
        // example when a load ends in the background.
        fragment.dismissAllowingStateLoss();
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // skipped is always false here; uncompleted is true for missing data or a failed load
            // and false for a user close, e.g. the close button sends {skipped=false,
            // uncompleted=false}.
            bundle.putBoolean("games.my.mrgs.advertising.callback.skipped", false);
            bundle.putBoolean("games.my.mrgs.advertising.callback.uncompleted", isUncompleted);
            // The code is always RESULT_OK; the outcome is carried only by the two flags.
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
    }
}
