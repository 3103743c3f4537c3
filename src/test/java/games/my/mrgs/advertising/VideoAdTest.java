/*
 * Plays a video ad through its whole life in one test: load slot 2, show it with a placement name,
 * feed the VideoView a prepared MediaPlayer of known length, then check the countdown on the close
 * button, the delayed tap-to-open link, the mute toggle on the music stream, the end banner and
 * the final close. Robolectric's VideoView plays nothing, so the prepared and completion callbacks
 * are taken from its shadow and called by hand. The close is expected to report false, leave the
 * slot unable to show again and record campaign 102 as VIDEO in the history.
 */
package games.my.mrgs.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import games.my.mrgs.advertising.internal.MRGSAdvertImpl;
import games.my.mrgs.advertising.internal.VideoAdsFragment;
import games.my.mrgs.advertising.internal.history.AdvertHistoryItem;
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    @Test
    @SuppressWarnings("deprecation")
    public void videoCountsDownMutesOpensTheLinkShowsTheBannerAndReportsTheResult() throws Exception {
        AdsTests.startSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGSAdvertImpl slot = new MRGSAdvertImpl(RuntimeEnvironment.getApplication(), false, 2);
        assertEquals("loaded", AdsTests.load(slot));
        AtomicReference<Boolean> skipped = new AtomicReference<>();
        slot.setShowDelegate(skipped::set);

        slot.showContent("level_end");
        shadowOf(Looper.getMainLooper()).idle();
        // Wall-clock time of the show, used later to wait out the click delay, which runs in real
        // time and not in looper time.
        long shown = System.currentTimeMillis();
        VideoAdsFragment fragment = (VideoAdsFragment) activity.getFragmentManager().findFragmentByTag("VideoAdsController");
        View view = fragment.getView();
        VideoView video = view.findViewById(R.id.video);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertTrue(shadowVideo.getVideoPath().endsWith("advertising/102/video.mp4"));

        // Registers media of 10 000 ms with no preparation delay for the data source "video", so
        // prepare() on the player below succeeds and reports that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        player.prepare();
        // The fragment learns the duration only through its prepared listener, so the shadow's
        // listener is called with the prepared player directly.
        shadowVideo.getOnPreparedListener().onPrepared(player);
        // After 1.1 s of looper time the close button is expected visible and reading "4"; a click
        // while it still counts must not reach the delegate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView close = view.findViewById(R.id.close_button);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("4", close.getText().toString());
        close.performClick();
        assertNull(skipped.get());

        // A tap within clickInSeconds (2 s, wall-clock) is ignored; after it, the link opens.
        touch(video);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Sleeps until 2.1 s after the show in real time; Math.max keeps the sleep at zero if that
        // moment has already passed.
        Thread.sleep(Math.max(0, shown + 2100 - System.currentTimeMillis()));
        touch(video);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promoted", link.getDataString());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is set to 5 so the mute toggle has a nonzero value to drop to 0 and then
        // restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        View mute = view.findViewById(R.id.mute_button);
        mute.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        mute.performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ImageView banner = view.findViewById(R.id.image);
        // The banner image is awaited before completion; once the video completes it must be
        // visible and open its own link, not the store link.
        AdsTests.await(() -> banner.getDrawable() != null);
        shadowVideo.getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals("https://example.com/promoted", shadowOf(activity).getNextStartedActivity().getDataString());

        // The countdown has run out by now, so this click closes the ad and reports to the
        // delegate.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(skipped.get());
        // After a finished show the slot no longer has content to show.
        assertFalse(slot.canShowContent());
        assertTrue(AdvertHistoryManager.getInstance().getShowedAdverts().stream()
                .anyMatch(i -> i.campaignId.equals("102") && i.campaignType == AdvertHistoryItem.CampaignType.VIDEO));
    }

    /**
     * A single ACTION_DOWN at (1, 1) with down time and event time both now; the assertions show
     * the down alone counts as a tap.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
