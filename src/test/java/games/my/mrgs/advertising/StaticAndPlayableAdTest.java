/*
 * Drives the static and playable ad slots end to end under Robolectric: each test loads a slot,
 * shows it, finds the fragment the show attaches to the activity by its tag, and works its views
 * as a user would. The show delegate stores the Boolean the slot reports into an AtomicReference,
 * so null means the delegate has not been called yet. Both tests check that a close is reported as
 * false. The static test also checks that the finished show is recorded in the advert history with
 * its campaign id and type.
 */
package games.my.mrgs.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import games.my.mrgs.advertising.internal.MRGSAdvertImpl;
import games.my.mrgs.advertising.internal.history.AdvertHistoryItem;
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class StaticAndPlayableAdTest {
    /**
     * Built fresh for each test; its fragment manager is where the shown ad's fragment is looked
     * up.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdsTests.startSdk();
        // The SDK is started first, then setup() takes the activity through create, start and
        // resume, so a resumed host exists before any ad is shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void staticAdShowsTheImageOpensTheLinkOnceAndClosesCompleted() {
        // The third argument selects the slot; the assertions below expect this one to serve
        // static campaign 101.
        MRGSAdvertImpl slot = new MRGSAdvertImpl(RuntimeEnvironment.getApplication(), false, 1);
        assertEquals("loaded", AdsTests.load(slot));
        AtomicReference<Boolean> skipped = new AtomicReference<>();
        slot.setShowDelegate(skipped::set);

        slot.showContent();
        // Idling the main looper runs the work showContent posted, including the fragment
        // transaction, so the fragment can be found by tag right after.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getFragmentManager().findFragmentByTag("StaticAdsController").getView();
        // Dispatches a window-focus change to the fragment's view tree, as a real window would on
        // gaining focus, before the test waits for the image to be drawn.
        focus(view);
        ImageView image = view.findViewById(R.id.image);
        AdsTests.await(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.close_button).getVisibility());

        View container = view.findViewById(R.id.image_container);
        // Two clicks, but only one started activity is expected: the null check after the first
        // intent shows the second click did not open the link again.
        container.performClick();
        container.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promoted",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Idling after the close lets it reach the show delegate before the flag is read.
        view.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(skipped.get());
        // The history comes from a shared instance, so anyMatch is used rather than an exact list;
        // earlier tests may have added entries.
        assertTrue(AdvertHistoryManager.getInstance().getShowedAdverts().stream()
                .anyMatch(i -> i.campaignId.equals("101") && i.campaignType == AdvertHistoryItem.CampaignType.STATIC));
    }

    @Test
    public void playableAdLoadsItsPageAndClosesOnlyAfterTheCountdown() {
        // Slot 3 is expected to serve playable campaign 103, whose index.html the web view loads
        // from local files.
        MRGSAdvertImpl slot = new MRGSAdvertImpl(RuntimeEnvironment.getApplication(), false, 3);
        assertEquals("loaded", AdsTests.load(slot));
        AtomicReference<Boolean> skipped = new AtomicReference<>();
        slot.setShowDelegate(skipped::set);

        slot.showContent();
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getFragmentManager().findFragmentByTag("PlayableAdsController").getView();
        WebView web = view.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("file://.*/advertising/103/index.html"));

        View close = view.findViewById(R.id.close_button);
        // A close while the countdown runs must be ignored, so the delegate is still null after
        // it.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(skipped.get());
        // Four seconds of looper time outlast the countdown; the same button then closes the ad
        // and the delegate gets false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(skipped.get());
        assertFalse(skipped.get());
    }

    /**
     * dispatchOnWindowFocusChange is not public API, so it is called through reflection; true
     * means the window gained focus.
     */
    private static void focus(View view) {
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnWindowFocusChange",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }
}
