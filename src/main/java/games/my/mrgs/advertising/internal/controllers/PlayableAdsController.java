/*
 * Runs one playable ad inside a PlayableAdsFragment. showAds puts the campaign as JSON, the
 * payload and a ResultReceiver into the fragment's arguments, and the constructor rebuilds them
 * from that Bundle. onViewCreated loads the unpacked index page into the WebView and reports the
 * show. onResume runs a countdown from the remaining skip time and onPause stops it; millisLeft
 * keeps the remaining time, so the countdown resumes where it stopped. Closing dismisses the
 * fragment and sends the result through the receiver at most once.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ResultReceiver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.os.BundleCompat;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.advertising.internal.MRGSAdvertisingUtils;
import games.my.mrgs.advertising.internal.PlayableAdsFragment;
import games.my.mrgs.advertising.internal.VideoEventSender;
import games.my.mrgs.utils.MRGSJson;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Drives one playable ad: the campaign's unpacked HTML page in the fragment's WebView, the close
 * countdown (skipSeconds; 0 allows closing at once), links leaving the page opened outside (the
 * campaign's click), and the result on close.
 */
@SuppressWarnings("deprecation")
public class PlayableAdsController {
    private static final String CAMPAIGN_KEY = "campaign";
    private static final String PAYLOAD_KEY = "payload";
    private static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    /**
     * Weak, so this controller does not keep a dismissed fragment alive; every use checks for
     * null.
     */
    private final WeakReference<PlayableAdsFragment> weakFragment;
    private final ResultReceiver resultReceiver;
    private MRGSAdvertisingCampaign campaign;
    private VideoEventSender eventSender;
    private CountDownTimer closeTimer;
    /**
     * Starts at skipSeconds in milliseconds and is updated on every tick, so a pause keeps the
     * remaining time.
     */
    private long millisLeft;
    private boolean closeEnabled;
    /**
     * Makes close act only once, so the result is sent at most once.
     */
    private boolean closed;

    public static void showAds(Activity activity, MRGSAdvertisingCampaign campaign, String payload,
                               @NonNull ResultReceiver resultReceiver) {
        // Nothing is shown, and this call sends nothing to the result receiver.
        if (activity == null || activity.isDestroyed()) {
            MRGSLog.d("MRGSAdvertising showPlayableAds failed, cause: no live activity.");
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        PlayableAdsFragment fragment = PlayableAdsFragment.newFragmentInstance();
        Bundle args = new Bundle();
        // The campaign is parsed again in the constructor, so a map that fromMRGSMap rejects leads
        // to an immediate close.
        args.putString(CAMPAIGN_KEY, campaign.toMRGSMap().asJsonString());
        args.putString(PAYLOAD_KEY, payload);
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        fragment.setArguments(args);
        fragment.show(fm, PlayableAdsController.class.getSimpleName());
    }

    public PlayableAdsController(PlayableAdsFragment fragment, Bundle intent) {
        weakFragment = new WeakReference<>(fragment);
        resultReceiver = BundleCompat.getParcelable(intent, EXTRA_RESULT_RECEIVER, ResultReceiver.class);
        String json = intent.getString(CAMPAIGN_KEY);
        campaign = json == null ? null : MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(json));
        if (campaign != null) {
            eventSender = new VideoEventSender(campaign, intent.getString(PAYLOAD_KEY));
            // skipSeconds 5 gives 5000 ms; a missing value gives 0, which lets onViewCreated
            // enable close at once.
            millisLeft = TimeUnit.SECONDS.toMillis(campaign.getSkipSeconds());
        }
    }

    public void onViewCreated() {
        PlayableAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }
        // Closes as uncompleted; without a receiver, no result is sent.
        if (campaign == null || resultReceiver == null) {
            MRGSLog.d("PlayableAdsController can not extract campaign or result receiver");
            close(true);
            return;
        }
        fragment.hideImageBackground();
        fragment.showProgressBar();
        fragment.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PlayableAdsFragment current = weakFragment.get();
                if (current != null) {
                    current.hideProgressBar();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openLink(request.getUrl().toString());
            }
        });
        String path = MRGSAdvertisingUtils.getPlayableLocalFilePath(MRGSAdvertisingUtils.getCacheDir(fragment.getActivity()), campaign);
        fragment.showAdsFromFilePath(path);
        fragment.showCloseButton();
        if (millisLeft <= 0) {
            enableClose();
        }
        // Reported as soon as loading starts, at position 0 and not by timer; VideoEventSender
        // ignores later calls.
        eventSender.onShowCompleted(MRGService.getAppContext(), 0, false);
    }

    /**
     * Pages of the ad itself stay in the WebView; any other link is the ad's click.
     */
    private boolean openLink(@NonNull String url) {
        PlayableAdsFragment fragment = weakFragment.get();
        // Local pages of the unpacked ad stay in the WebView; with the fragment gone, the WebView
        // loads the url itself.
        if (url.startsWith("file:") || fragment == null) {
            return false;
        }
        eventSender.onClickBanner(fragment.getActivity());
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            MRGSLog.d("MRGSAdvertising playable link error: " + e);
        }
        // True even when no app could open the link, so the WebView never leaves the ad.
        return true;
    }

    public void onPause() {
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
    }

    public void onResume() {
        // Repeated resumes do not start a second timer, and none starts once close is possible.
        if (closeEnabled || millisLeft <= 0 || closeTimer != null) {
            return;
        }
        final long total = TimeUnit.SECONDS.toMillis(campaign.getSkipSeconds());
        closeTimer = new CountDownTimer(millisLeft, 16) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisLeft = millisUntilFinished;
                PlayableAdsFragment fragment = weakFragment.get();
                if (fragment != null) {
                    // 4200 ms left shows 5, and 999 ms shows 1.
                    fragment.setCloseButtonText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    // Percent of time left: 2500 of 5000 ms gives 50. total is above 0 here,
                    // because millisLeft > 0 needs skipSeconds > 0.
                    fragment.setCloseButtonProgress((int) (millisUntilFinished * 100 / total));
                }
            }

            @Override
            public void onFinish() {
                millisLeft = 0;
                enableClose();
            }
        }.start();
    }

    private void enableClose() {
        closeEnabled = true;
        PlayableAdsFragment fragment = weakFragment.get();
        // isAdded skips styling when the fragment is detached by the time the timer ends.
        if (fragment != null && fragment.isAdded()) {
            fragment.setCloseButtonBackground();
        }
    }

    public void onBackPressed() {
        onCloseButtonClick();
    }

    public void onCloseButtonClick() {
        // Until the countdown ends, back and close do nothing.
        if (closeEnabled) {
            close(false);
        }
    }

    private void close(boolean isUncompleted) {
        PlayableAdsFragment fragment = weakFragment.get();
        if (closed || fragment == null) {
            return;
        }
        closed = true;
        onPause();
        // Allowing state loss keeps a close after the state was saved from throwing.
        fragment.dismissAllowingStateLoss();
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // skipped is always false; uncompleted is true only for the failed setup in
            // onViewCreated.
            bundle.putBoolean("games.my.mrgs.advertising.callback.skipped", false);
            bundle.putBoolean("games.my.mrgs.advertising.callback.uncompleted", isUncompleted);
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
    }
}
