/*
 * Checks showcase rules below the UI against a live MRGSShowcaseImpl and the local test server.
 * The rules covered are how long a cached roller is reused, that an unparsable roller is a load
 * error, and which campaign cache folders a refresh removes. They also cover how an image file is
 * named and that the presenter ignores a click without a list position. The roller helper builds
 * RollerAds from JSON so each test states exactly which campaign ids a roller holds. The count
 * helper tallies roller POST requests the server has logged.
 */
package games.my.mrgs.showcase.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.advertising.AdsTests;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.data.storage.ShowcaseStorage;
import games.my.mrgs.showcase.internal.ui.showcase.Contract;
import games.my.mrgs.showcase.internal.ui.showcase.ShowcasePresenter;
import games.my.mrgs.showcase.internal.utils.AdsUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AdsTests.startSdk();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds roller JSON with the given id and one campaign object per id. Each campaign uses its
     * id as its id, its numeric recipientId and the last segment of its link, and all campaigns
     * share one image path without extension. With no campaign ids the campaigns array stays
     * empty.
     */
    private static RollerAds roller(String id, String... campaigns) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String c : campaigns) {
            // The comma is added only before the second and later entries, which keeps the JSON
            // array valid.
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(c).append("\",\"recipientId\":").append(c)
                    .append(",\"link\":\"https://x.test/").append(c).append("\",\"imageUrl800\":\"advertising/files/slide1\"}");
        }
        return new RollerAds(new JSONObject("{\"id\":\"" + id + "\",\"campaigns\":[" + list + "]}"));
    }

    @Test
    public void cachedRollerIsReusedForSixHoursThenAskedAgain() throws Exception {
        ShowcaseStorage storage = new ShowcaseStorage(app);
        storage.updateStorage();
        storage.saveLastLoadedRollerAds(roller("7"));
        MRGSShowcaseImpl showcase = new MRGSShowcaseImpl(app);
        AtomicInteger loaded = new AtomicInteger();
        showcase.addLoadDelegate(new MRGSShowcaseImpl.LoadDelegate() {
            @Override
            public void onAdvertisingLoaded(RollerAds rollerAds) {
                loaded.incrementAndGet();
            }

            @Override
            public void onAdvertisingLoadingError() {
            }
        });
        // The request count is taken before loading so the first load can be shown to send no
        // roller request.
        int asked = count();
        // The first load finds the cached roller still fresh. The delegate is called before
        // loadContent returns, so loaded is already 1, and the server count does not move.
        showcase.loadContent(false);
        assertEquals(1, loaded.get());
        assertEquals(asked, count());

        // commit writes synchronously, so the next load sees a stored load time six hours old.
        // That load calls no delegate with the cached roller and asks the server again, which the
        // awaited count shows.
        app.getSharedPreferences("mrgs.showcase", Context.MODE_PRIVATE).edit()
                .putLong("last_loaded_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6)).commit();
        showcase.loadContent(false);
        assertEquals(1, loaded.get());
        AdsTests.await(() -> count() > asked);
    }

    /**
     * Counts only POSTs under the roller path, so other SDK traffic logged by the server does not
     * change the result.
     */
    private static int count() {
        return (int) StandinServer.requests().stream().filter(r -> r.startsWith("POST /showcase/rollers/")).count();
    }

    @Test
    public void aRollerTheParserRejectsIsALoadError() throws Exception {
        MRGSShowcaseImpl showcase = new MRGSShowcaseImpl(app);
        AtomicInteger errors = new AtomicInteger();
        showcase.addLoadDelegate(new MRGSShowcaseImpl.LoadDelegate() {
            @Override
            public void onAdvertisingLoaded(RollerAds rollerAds) {
            }

            @Override
            public void onAdvertisingLoadingError() {
                errors.incrementAndGet();
            }
        });
        // A roller with an id but no campaigns array is the case the parser rejects. The error
        // reaches the delegate asynchronously, hence the await rather than a direct assertion.
        showcase.processContentCheck(new JSONObject("{\"id\":\"7\"}"));
        AdsTests.await(() -> errors.get() == 1);
    }

    @Test
    public void refreshedRollerDropsOnlyTheFilesOfCampaignsItNoLongerHas() throws Exception {
        MRGSShowcaseImpl showcase = new MRGSShowcaseImpl(app);
        // The first check makes campaigns 201 and 202 current; their folders are created
        // afterwards to represent their cached files.
        showcase.processContentCheck(roller("7", "201", "202").toJson());
        File cache = AdsUtils.getCacheDir(app);
        // The non-short-circuit | runs isDirectory even when mkdirs returns false because the
        // folder already exists.
        assertTrue(new File(cache, "201").mkdirs() | new File(cache, "201").isDirectory());
        assertTrue(new File(cache, "202").mkdirs() | new File(cache, "202").isDirectory());

        // The refresh keeps 202, adds 203 and drops 201, so only folder 201 must be removed while
        // 202 stays.
        showcase.processContentCheck(roller("7", "202", "203").toJson());
        assertFalse(new File(cache, "201").exists());
        assertTrue(new File(cache, "202").exists());
        // An image URL without extension still names its file.
        assertEquals("slide1-800.img", AdsUtils.getImageFile(roller("7", "9").getCampaigns().get(0), cache, AdsUtils.QUALITY.LOW).getName());
    }

    @Test
    public void clickWithoutPositionIsIgnored() throws Exception {
        Contract.View view = new Contract.View() {
            @Override
            public void showContent(RecyclerView.Adapter adapter) {
            }

            @Override
            public void dismiss() {
            }

            @Override
            public void onNoAds() {
            }

            @Override
            public void onLoadFailedAds() {
            }

            @Override
            public void setPresenter(Contract.Presenter presenter) {
            }
        };
        // The presenter gets a view whose methods do nothing, so only its click handling is
        // observed, through the activities started on the application.
        ShowcasePresenter presenter = (ShowcasePresenter) ShowcasePresenter.newInstance(view, new MRGSShowcaseImpl(app));
        presenter.onAdvertisingLoaded(roller("7", "201"));
        presenter.onResume();
        // NO_POSITION is the -1 RecyclerView reports for a view not bound to an item. The
        // presenter must start nothing for it, while position 0 opens the first campaign's link.
        presenter.onItemClick(new android.view.View(app), RecyclerView.NO_POSITION);
        assertNull(shadowOf(app).getNextStartedActivity());
        presenter.onItemClick(new android.view.View(app), 0);
        assertEquals("https://x.test/201", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
