/*
 * Drives the showcase screen end to end on the Robolectric runtime. Each test starts the SDK,
 * clears loaded showcase data and counts every show-listener callback in finished. It then asks
 * the showcase to show content and builds the activity started from the game activity's next
 * intent. The first test loads a roller of two campaigns, opens the carousel, clicks the first
 * card, expects a store intent in a new task, and then closes the screen. The second test opens an
 * empty roller and a failing one, expects a dialog for each, and expects one close reported per
 * dialog.
 */
package games.my.mrgs.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.advertising.AdsTests;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.showcase.internal.MRGSShowcaseImpl;
import games.my.mrgs.showcase.internal.data.CampaignAdapter;
import games.my.mrgs.showcase.internal.ui.showcase.ShowcaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {
    private MRGSShowcaseImpl showcase;
    private Activity game;
    /**
     * Created with each test instance, so each test starts counting closes at zero and every close
     * path must raise it by exactly one.
     */
    private final AtomicInteger finished = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        AdsTests.startSdk();
        // The showcase comes from getInstance, so its loaded data is cleared before each test
        // rather than relying on a fresh object.
        showcase = (MRGSShowcaseImpl) MRGSShowcase.getInstance();
        showcase.clearLoadedData();
        showcase.setShowListener(finished::incrementAndGet);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the intent the game activity started, checks that it targets ShowcaseActivity and
     * builds that activity through setup so it is created, started and resumed. It must follow a
     * showContent call, or there is no started intent to read.
     */
    private ShowcaseActivity open() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ShowcaseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowcaseActivity.class, intent).setup().get();
    }

    @Test
    public void showcaseCountsNewGamesShowsTheCarouselOpensTheStoreAndReportsTheClose() throws Exception {
        // The header image is named by the remote config the SDK's start received.
        AdsTests.await(() -> MRGSRemoteConfig.getInstance().getLatestConfig() != null);
        AtomicInteger newGames = new AtomicInteger();
        showcase.setNewContentListener(newGames::set);
        showcase.loadContent(false);
        // Waits for three things: a new-content count of 2, the showcase reporting content it can
        // show, and the header bitmap. The screen opened next then has the list and the custom
        // logo to display.
        AdsTests.await(() -> newGames.get() == 2 && showcase.canShowContent() && showcase.getTitleBitmap() != null);

        showcase.showContent();
        ShowcaseActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AdsTests.await(() -> list.getAdapter() instanceof CampaignAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logo_image_custom).getVisibility());
        // The list is measured and laid out by hand at 1000 by 500 pixels so RecyclerView creates
        // child views; without this, getChildAt(0) would have no card to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 500);
        list.getChildAt(0).performClick();
        // The store intent is read from the application, not the screen, and must carry
        // FLAG_ACTIVITY_NEW_TASK; the app name in the store link is the first campaign's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.one", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        screen.findViewById(R.id.close_button).performClick();
        assertEquals(1, finished.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyRollerAndFailedLoadShowTheirDialogsAndCloseOnce() {
        // The test expects roller 8 to yield the empty-roller dialog, while roller 99 below yields
        // a failed load whose positive button reads Retry.
        showcase.showContent(8);
        open();
        AdsTests.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button, so the close count is
        // current when it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.get());

        // The first dialog is kept so the await below can tell the new error dialog apart from it.
        Dialog shown = empty;
        showcase.showContent(99);
        open();
        AdsTests.await(() -> ShadowDialog.getLatestDialog() != shown);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button of the error dialog closes the screen, and the count reaching
        // exactly 2 shows this path reports one close, not two.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, finished.get());
    }
}
