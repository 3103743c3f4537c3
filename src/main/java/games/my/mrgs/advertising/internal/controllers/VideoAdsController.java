/*
 * Runs a full-screen video ad inside a dialog fragment. The static entry point packs the campaign,
 * payload and result receiver into fragment arguments, and the constructor reads them back. The
 * fragment forwards lifecycle, media player and click callbacks to the controller, which loads the
 * cached video and an optional banner and reports events through the event sender. Three countdown
 * timers drive the close button, the delayed show event and per-second progress reporting. Pausing
 * saves the position and remaining skip time so that resuming or re-preparing continues from them,
 * and closing restores the volume, dismisses the fragment and sends one result bundle.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.os.BundleCompat;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.AdvertisingMetrics;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.advertising.internal.MRGSAdvertisingUtils;
import games.my.mrgs.advertising.internal.VideoAdsFragment;
import games.my.mrgs.advertising.internal.VideoEventSender;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSImageUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Listens for seek completion so playback starts only after the player has reached the saved
 * position.
 */
public class VideoAdsController implements MediaPlayer.OnSeekCompleteListener {
    /**
     * These argument keys are shared by showAds and the constructor, so both must use the same
     * strings.
     */
    private static final String CAMPAIGN_KEY = "campaign";
    private static final String PAYLOAD_KEY = "payload";
    private static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    /**
     * Gets the result bundle from close; when the arguments hold no receiver, the constructor
     * closes straight away and no result is sent.
     */
    private final ResultReceiver resultReceiver;
    /**
     * The fragment is held weakly, so each UI step fetches it again and does nothing once it is
     * gone.
     */
    private WeakReference<VideoAdsFragment> weakFragment;
    private MRGSAdvertisingCampaign campaign;
    private VideoEventSender eventSender;

    /**
     * Seconds before the close button becomes active; a campaign value of 0 is replaced by the
     * rounded-up video length once the player is prepared.
     */
    private int skipSeconds;
    private CountDownTimer closeButtonTimer;
    private CountDownTimer sendCampaignShowEventTimer;
    private CountDownTimer videoProgressCheckTimer;
    /**
     * Wall-clock millis before which taps on the video are ignored.
     */
    private long disableClicksUntil;
    private String videoLink;
    private String bannerLink;

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Set by the banner-load callback and read when the video ends, to decide whether the banner
     * replaces the video.
     */
    private volatile boolean hasBanner = false; // Flag for banner loading
    private boolean videoComplete;
    private boolean closeButtonEnabled;
    private boolean bannerClickEnabled;
    /**
     * Skip seconds still remaining when the ad was last paused; 0 means nothing was saved.
     */
    private int secondsLeft;
    /**
     * Seconds until the show event is sent, updated on each tick so a pause can resume the
     * countdown; 0 means already sent or disabled.
     */
    private int sendingShowEventCountdown;

    // Stream volume saved before muting, restored on unmute
    private int volume = 0;
    /**
     * Playback position in millis, rounded down to a whole second, used as the seek target when
     * the player is prepared again.
     */
    private int stopPosition = 0;

    /**
     * Returns with only a log line when the activity is null or destroyed. The campaign travels as
     * a JSON string so it fits in the Bundle, and the fragment is shown under the controller's
     * simple class name as its tag.
     */
    public static void showAds(Activity activity, MRGSAdvertisingCampaign campaign, String payload,
                               @NonNull ResultReceiver resultReceiver) {
        if (activity == null) {
            MRGSLog.d("MRGSAdvertising showVideoAds failed, cause: activity is null.");
            return;
        }
        if (activity.isDestroyed()) {
            final String error = activity.getClass().getName() + " is broken (isDestroyed). Impossible to attach video to destroyed activity.";
            MRGSLog.d("MRGSAdvertising showVideoAds failed, cause: " + error);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        VideoAdsFragment fragment = new VideoAdsFragment();
        Bundle args = new Bundle();
        args.putString(CAMPAIGN_KEY, campaign.toMRGSMap().asJsonString());
        args.putString(PAYLOAD_KEY, payload);
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        fragment.setArguments(args);
        fragment.show(fm, VideoAdsController.class.getSimpleName());
    }

    /**
     * Each failed extraction calls close(true) and returns early. This leaves the event sender
     * null, which is why the other methods null-check it.
     */
    public VideoAdsController(VideoAdsFragment fragment, Bundle intent) {
        weakFragment = new WeakReference<>(fragment);
        resultReceiver = (ResultReceiver) BundleCompat.getParcelable(intent, EXTRA_RESULT_RECEIVER, ResultReceiver.class);
        if (resultReceiver == null) {
            MRGSLog.d("VideoAdsController can not extract result receiver from intent");
            close(true);
            return;
        }

        String campaignJson = intent.getString(CAMPAIGN_KEY);
        if (campaignJson == null) {
            MRGSLog.d("VideoAdsController can not extract campaign from intent");
            close(true);
            return;
        }

        String payload = intent.getString(PAYLOAD_KEY);

        campaign = MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(campaignJson));
        if (campaign != null) {
            eventSender = new VideoEventSender(campaign, payload);
            skipSeconds = campaign.getSkipSeconds();
            // Worked example: skipSeconds 5 and a send time of 0.5 give 2 seconds; the int cast
            // truncates. When skipSeconds is 0 the countdown is 0, so no show event timer is
            // created.
            sendingShowEventCountdown = (int) (skipSeconds * campaign.getSendTime());
            // For example, a click delay of 3 makes video taps do nothing for the first 3 seconds
            // after construction.
            disableClicksUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(campaign.getClickInSeconds());
            videoLink = campaign.getLink();
            bannerLink = campaign.getCompanionClickThrough();
        } else {
            MRGSLog.d("VideoAdsController can not extract campaign from json");
            close(true);
        }
    }

    /**
     * Stores the current music volume as the value to restore. If it is already 0, unmuting later
     * leaves the stream volume untouched.
     */
    @SuppressWarnings("deprecation")
    private void initAudio() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            audioManager = (AudioManager) fragment.getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (null != audioManager) {
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * The show event timer starts here, before the video loads, and onVideoPrepared restarts it.
     * Audio is read before the mute button is drawn, because the button state comes from the
     * current stream volume.
     */
    public void onViewCreated() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            if (sendingShowEventCountdown > 0) {
                createSendShowEventTimer(sendingShowEventCountdown);
                sendCampaignShowEventTimer.start();
            }

            initAudio();
            if (isMuted()) {
                fragment.showMuteddButton();
            } else {
                fragment.showUnmutedButton();
            }
            loadData();
        }
    }

    /**
     * A 16 ms tick redraws the countdown about once per frame. An existing timer is kept, so
     * callers must cancel and null it before asking for a new duration.
     */
    private void createCloseButtonTimer(int seconds) {
        if (closeButtonTimer == null) {
            long durationMillis = TimeUnit.SECONDS.toMillis(seconds);
            closeButtonTimer = new CountDownTimer(durationMillis, 16) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setCloseButtonCountdown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    setCloseButtonBackground();
                }
            };
        }
    }

    private void cancelCloseButtonTimer() {
        if (closeButtonTimer != null) {
            closeButtonTimer.cancel();
            closeButtonTimer = null;
        }
    }

    /**
     * Ticks once a second and stores the whole seconds left; 4999 ms truncates to 4. When it
     * finishes, it reports the show as completed with the flag true.
     */
    private void createSendShowEventTimer(int seconds) {
        long durationMillis = TimeUnit.SECONDS.toMillis(seconds);
        if (sendCampaignShowEventTimer == null) {
            sendCampaignShowEventTimer = new CountDownTimer(durationMillis, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sendingShowEventCountdown = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    sendingShowEventCountdown = 0;
                    if (eventSender != null) {
                        Context context = MRGService.getAppContext();
                        eventSender.onShowCompleted(context, currentVideoPositionMillis(), true);
                    }
                }
            };
        }
    }

    private void cancelSendShowEventTimer() {
        if (sendCampaignShowEventTimer != null) {
            sendCampaignShowEventTimer.cancel();
            sendCampaignShowEventTimer = null;
        }
    }

    /**
     * The banner loads in the background and is optional, so the video is shown even when no
     * banner path exists.
     */
    private void loadData() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }

        Activity activity = fragment.getActivity();
        File cacheDir = MRGSAdvertisingUtils.getCacheDir(activity);

        String videoPath = MRGSAdvertisingUtils.getVideoLocalFilePath(cacheDir, campaign);
        String bannerPath = MRGSAdvertisingUtils.getImageLocalFilePath(cacheDir, campaign);
        if (bannerPath != null) {
            loadImageBannerFromPath(bannerPath);
        }
        MRGSLog.d("VideoAdsController show campaign id: " + campaign.getId() + " video path: " + videoPath);
        MRGSLog.d("VideoAdsController show campaign id: " + campaign.getId() + " image path: " + bannerPath);
        fragment.showVideoAdFromPath(videoPath);
    }

    /**
     * Returns empty when the image file has no readable size or the fragment is already gone.
     * Otherwise it decodes the image scaled against the screen size.
     */
    private Callable<Optional<BitmapDrawable>> createLoadingImageTask(final String bannerPath) {
        return () -> {

            Fragment fragment = weakFragment.get();

            // Load bitmap size
            Rect size = MRGSImageUtils.getBitmapSize(bannerPath);
            if (size.isEmpty() || fragment == null) {
                return Optional.empty();
            }

            int scaleWidth = MRGSDevice.getInstance().getScreenWidth();
            int scaleHeight = MRGSDevice.getInstance().getScreenHeight();
            Bitmap bitmap = MRGSImageUtils.loadScaledBitmapFromFilePath(bannerPath, size.width(), size.height(), scaleWidth, scaleHeight);
            if (bitmap != null) {
                return Optional.of(new BitmapDrawable(fragment.getActivity().getResources(), bitmap));
            } else {
                return Optional.empty();
            }
        };
    }

    /**
     * A content-loading error is recorded only when the outer result is absent. A missing bitmap
     * or a vanished fragment just leaves hasBanner false.
     */
    private void loadImageBannerFromPath(String bannerPath) {
        ThreadUtils.invokeInBackground(createLoadingImageTask(bannerPath), result -> {
            if (result.isPresent()) {
                VideoAdsFragment fragment = weakFragment.get();
                Optional<BitmapDrawable> drawable = result.get();
                if (fragment != null && drawable.isPresent()) {
                    hasBanner = true;
                    fragment.showImageAdDrawable(drawable.get());
                }
            } else {
                AdvertisingMetrics.contentLoadingError(campaign.getId());
            }
        });
    }

    /**
     * Timers are cancelled and nulled so that onResume recreates them with the remaining time. The
     * position is saved before the progress timer stops.
     */
    public void onPause() {
        cancelCloseButtonTimer();
        cancelSendShowEventTimer();
        saveCurrentPosition();
        stopVideoPlayCheckTimer();
        if (eventSender != null) {
            eventSender.onPauseVideo();
        }
    }

    /**
     * Re-enables the single video tap allowed per resume. Timers are recreated only when saved
     * time is left.
     */
    public void onResume() {
        bannerClickEnabled = true;
        if (closeButtonTimer == null && secondsLeft > 0) {
            createCloseButtonTimer(secondsLeft);
            closeButtonTimer.start();
        }
        if (sendCampaignShowEventTimer == null && sendingShowEventCountdown > 0) {
            createSendShowEventTimer(sendingShowEventCountdown);
            sendCampaignShowEventTimer.start();
        }
        if (eventSender != null) {
            Context context = MRGService.getAppContext();
            eventSender.onStartVideo(context);
        }
    }

    public void onBackPressed() {
        onCloseButtonClick();
    }

    /**
     * Closes only after the skip countdown has enabled the button, but progress reporting stops on
     * every press.
     */
    public void onCloseButtonClick() {
        if (closeButtonEnabled) {
            close(false);
        }
        stopVideoPlayCheckTimer();
    }

    /**
     * The first accepted tap disables further taps until the next onResume, so one tap opens the
     * link once.
     */
    public void onVideoTouch() {
        if (System.currentTimeMillis() < disableClicksUntil || !bannerClickEnabled) {
            return;
        }
        bannerClickEnabled = false;
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }

        if (eventSender != null) {
            eventSender.onClickVideo(fragment.getActivity());
        }
        openStoreLink(fragment, videoLink);
    }

    /**
     * Falls back to the video link when the banner link is empty or fails validation.
     */
    public void onImageClick() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }

        if (eventSender != null) {
            eventSender.onClickBanner(fragment.getActivity());
        }
        String link = bannerLink;
        if (MRGSStringUtils.isEmpty(link) || !MRGSAdvertisingUtils.validateLink(link)) {
            link = videoLink;
        }
        openStoreLink(fragment, link);
    }

    private void openStoreLink(@NonNull VideoAdsFragment fragment, @NonNull String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MRGSLog.d("MRGSAdvertising openStoreLink error: browser not found");
        } catch (Exception e) {
            MRGSLog.d("MRGSAdvertising openStoreLink error: " + e);
        }
    }

    /**
     * A mute event is reported only when muting, not when unmuting.
     */
    public void onMuteButtonClick() {
        if (isMuted()) {
            unMuteAudio();
        } else {
            muteAudio();
            if (eventSender != null) {
                Context context = MRGService.getAppContext();
                eventSender.onMuteVideo(context);
            }
        }
    }

    /**
     * The banner replaces the video only if it finished loading. The close button is enabled
     * whatever the skip countdown shows. Dropping the player and resetting stopPosition makes
     * later position queries return 0.
     */
    public void onVideoComplete(MediaPlayer mediaPlayer) {
        videoComplete = true;
        if (hasBanner) {
            hideMuteButton();
            showImageBanner();
            hideVideoView();
        }
        showCloseButton();
        setCloseButtonBackground();
        if (eventSender != null) {
            Context context = MRGService.getAppContext();
            eventSender.onVideoCompleted(context);
        }
        stopVideoPlayCheckTimer();
        this.mediaPlayer = null;
        stopPosition = 0;
    }

    /**
     * Seeks to stopPosition, and onSeekComplete starts playback. With skipSeconds 0, a 14300 ms
     * video gives ceil(14.3) = 15.
     */
    public void onVideoPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnSeekCompleteListener(this);
        startVideo();
        showMuteButton();
        if (skipSeconds == 0) {
            skipSeconds = (int) Math.ceil(mediaPlayer.getDuration() / 1000f);
        }
        // After a pause, the close timer resumes from secondsLeft rather than the full skip time.
        // cancel comes before start because create keeps any existing timer.
        if (!closeButtonEnabled && !videoComplete && skipSeconds > 0) {
            createCloseButtonTimer(secondsLeft > 0 ? secondsLeft : skipSeconds);
            showCloseButton();
            closeButtonTimer.cancel();
            closeButtonTimer.start();
        }
        // start after cancel runs the full duration the timer was created with again, not the
        // remaining time.
        if (sendCampaignShowEventTimer != null) {
            sendCampaignShowEventTimer.cancel();
            sendCampaignShowEventTimer.start();
        }
        startVideoPlayCheckTimer();
    }

    /**
     * Reports the error codes and returns false, so the error is not marked as handled.
     */
    public boolean onVideoError(MediaPlayer mp, int what, int extra) {
        if (eventSender != null) {
            Context context = MRGService.getAppContext();
            String description = "MediaPlayer error with what: " + what + " and extra: " + extra;
            eventSender.onVideoError(context, description);
        }
        return false;
    }

    /**
     * The uncompleted flag is true for setup failures and false for a user close, while the
     * skipped flag is always sent as false. When the fragment is gone, only the audio is restored.
     */
    private void close(boolean isUncompleted) {
        unMuteAudio();
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.dismiss();
            if (eventSender != null) {
                eventSender.onShowCompleted(fragment.getActivity(), currentVideoPositionMillis(), false);
            }
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("games.my.mrgs.advertising.callback.skipped", false);
                bundle.putBoolean("games.my.mrgs.advertising.callback.uncompleted", isUncompleted);
                resultReceiver.send(Activity.RESULT_OK, bundle);
            }
        }
    }

    /**
     * Worked example: skipSeconds 5 with 3200 ms left shows "4" (3 + 1) and progress 64. The +1
     * keeps the label from showing 0 while the countdown is still running.
     */
    private void setCloseButtonCountdown(long millisUntilFinished) {
        if (videoComplete) {
            return;
        }

        final long secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
        final int progress = (int) (((float) millisUntilFinished /
                (float) TimeUnit.SECONDS.toMillis(skipSeconds)) * 100f);


        closeButtonEnabled = false;

        // Writes the label shown on the close button during the countdown.
        setCloseButtonText(String.valueOf(secondsLeft + 1));
        setCloseButtonProgress(progress);
    }

    private void setCloseButtonText(String text) {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.setCloseButtonText(text);
        }
    }

    private void setCloseButtonProgress(int progress) {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.setCloseButtonProgress(progress);
        }
    }

    @SuppressWarnings("deprecation")
    private void setCloseButtonBackground() {
        closeButtonEnabled = true;
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.setCloseButtonBackground();
        }
    }

    private void showCloseButton() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.showCloseButton();
        }
    }

    private void showMuteButton() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.showMuteButton();
        }
    }

    private void hideMuteButton() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.hideMuteButton();
        }
    }

    /**
     * Also checks hasBanner, so it does nothing if the banner never loaded.
     */
    private void showImageBanner() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null && hasBanner) {
            fragment.showImageBanner();
        }
    }

    private void hideVideoView() {
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.hideVideoView();
        }
    }

    /**
     * Worked example: position 7450 ms becomes 7000, and with skipSeconds 10, secondsLeft is 3.
     * Past the skip point secondsLeft is 0 or less, so onResume does not restart the close timer.
     */
    private void saveCurrentPosition() {
        if (null != mediaPlayer) {
            try {
                stopPosition = mediaPlayer.getCurrentPosition();
                stopPosition = stopPosition - (stopPosition % 1000);
                secondsLeft = skipSeconds - (int) (0.001 * stopPosition);
            } catch (Exception e) {
                MRGSLog.vp("saveCurrentPosition: " + e.getMessage());
            }

        }
    }

    /**
     * Playback itself begins in onSeekComplete, after this seek finishes.
     */
    private void startVideo() {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.seekTo(stopPosition);
            } catch (Exception e) {
                MRGSLog.vp("seekTo: " + e.getMessage());
            }
        }
    }

    /**
     * Counts as muted only when the music stream volume is 0, and is false when no audio manager
     * exists.
     */
    @SuppressWarnings("deprecation")
    private boolean isMuted() {
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    @SuppressWarnings("deprecation")
    private void muteAudio() {
        if (audioManager != null) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.showMuteddButton();
        }
    }

    @SuppressWarnings("deprecation")
    private void unMuteAudio() {
        if (audioManager != null && volume > 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        VideoAdsFragment fragment = weakFragment.get();
        if (fragment != null) {
            fragment.showUnmutedButton();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            mp.start();
        } catch (Exception e) {
            MRGSLog.vp("startVideo: " + e.getMessage());
        }
    }

    /**
     * Falls back to the saved stopPosition if the player throws, and returns 0 once the player has
     * been dropped.
     */
    private long currentVideoPositionMillis() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Throwable e) {
                return stopPosition;
            }
        }
        return 0;
    }

    /**
     * A duration of -1 means the length is unknown, so no progress is reported.
     */
    private void startVideoPlayCheckTimer() {
        if (mediaPlayer == null || mediaPlayer.getDuration() == -1) {
            MRGSLog.d("VideoAdsController can't start play check timer.");
            return;
        }

        int videoDuration = mediaPlayer.getDuration();
        if (videoProgressCheckTimer == null) {
            // Long.MAX_VALUE makes the timer run until it is cancelled. It reports position
            // divided by duration each second; for example, 3000 of 12000 ms gives 0.25. The
            // duration is captured once when the timer is created.
            videoProgressCheckTimer = new CountDownTimer(Long.MAX_VALUE, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        int position = mediaPlayer.getCurrentPosition();
                        double progress = position / (double) videoDuration;
                        eventSender.onPlayerProgress(MRGService.getAppContext(), progress);
                    } catch (IllegalStateException e) {
                        stopVideoPlayCheckTimer();
                    }
                }

                @Override
                public void onFinish() {
                    stopVideoPlayCheckTimer();
                }
            }.start();
        }
    }

    /**
     * Nulling the timer lets the next prepare start a fresh one.
     */
    private void stopVideoPlayCheckTimer() {
        if (videoProgressCheckTimer != null) {
            videoProgressCheckTimer.cancel();
            videoProgressCheckTimer = null;
        }
    }
}
