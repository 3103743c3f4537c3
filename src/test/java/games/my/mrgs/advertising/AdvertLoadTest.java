/*
 * Tests campaign loading in the advertising module against StandinServer. Slots either load their
 * campaign files into the cache directory or report an error, and FileLoader checks, repairs or
 * refuses single files. Each test starts the SDK first. run wraps one FileLoader job in a
 * LoadingTask and idles the main looper until the task's delegate answers, and md5 hashes the
 * server's copy of a file for comparison.
 */
package games.my.mrgs.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import games.my.mrgs.MRGS;
import games.my.mrgs.advertising.internal.FileLoader;
import games.my.mrgs.advertising.internal.MRGSAdvertImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertLoadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AdsTests.startSdk();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void slotLoadsItsCampaignFilesAndAnEmptySlotTellsTheError() throws Exception {
        // The int selects the slot: slot 1's campaign files are cached under advertising/101 and
        // slot 3's under advertising/103.
        MRGSAdvertImpl slot = new MRGSAdvertImpl(app, false, 1);
        assertEquals("loaded", AdsTests.load(slot));
        assertTrue(slot.canShowContent());
        File image = new File(app.getCacheDir(), "advertising/101/image-90x160.png");
        // The cached image must match the server's static-portrait.png by MD5.
        assertEquals(md5("static-portrait.png"), MRGS.md5File(image.getPath()));

        MRGSAdvertImpl playable = new MRGSAdvertImpl(app, false, 3);
        assertEquals("loaded", AdsTests.load(playable));
        assertTrue(new File(app.getCacheDir(), "advertising/103/index.html").isFile());

        // Slot 9 has no campaign, so its load ends in error.
        assertEquals("error", AdsTests.load(new MRGSAdvertImpl(app, false, 9)));
        // Only video asked of a slot whose campaign is static: no fill.
        assertEquals("error", AdsTests.load(new MRGSAdvertImpl(app, true, 1)));

        // releaseMemory must remove the campaign's cache directory as a whole, not only the image
        // inside it.
        slot.releaseMemory();
        assertFalse(image.getParentFile().exists());
    }

    @Test
    public void fileCheckReplacesABrokenFileAndReportsABadLink() throws Exception {
        File file = new File(app.getCacheDir(), "check/banner.png");
        file.getParentFile().mkdirs();
        // Writes a wrong file in advance, so the check has to notice the mismatch and download the
        // file again.
        Files.write(file.toPath(), "broken".getBytes(StandardCharsets.UTF_8));

        assertEquals(FileLoader.LoadingStatus.OK, run(new FileLoader.Job("advertising/files/banner.png", file, "")));
        assertEquals(md5("banner.png"), MRGS.md5File(file.getPath()));
        // The check asks the server about the file with a HEAD request.
        assertTrue(StandinServer.requests().stream().anyMatch(r -> r.equals("HEAD /advertising/files/banner.png")));

        File missing = new File(app.getCacheDir(), "check/none.png");
        // A path the server does not have ends in INVALID_REQUEST rather than BROKEN_FILE.
        assertEquals(FileLoader.LoadingStatus.INVALID_REQUEST, run(new FileLoader.Job("advertising/files/none.png", missing, "")));
        // A server without ETag and a wrong campaign hash: the download is refused as broken.
        StandinServer.register("/nohash/", r -> StandinServer.Response.file("advertising/files/slide1.png", "image/png"));
        File other = new File(app.getCacheDir(), "check/other.png");
        assertEquals(FileLoader.LoadingStatus.BROKEN_FILE,
                run(new FileLoader.Job(StandinServer.start().url() + "nohash/slide1.png", other, "00000000000000000000000000000000")));
    }

    /**
     * The delegate sets OK on success or the failure status it is given; AdsTests.await idles the
     * main looper until a status is set, failing after about 10 s.
     */
    private static FileLoader.LoadingStatus run(FileLoader.Job job) {
        AtomicReference<FileLoader.LoadingStatus> status = new AtomicReference<>();
        new FileLoader.LoadingTask("1", Collections.singletonList(job), new FileLoader.FileLoadingDelegate() {
            @Override
            public void onContentLoaded(String campaignId) {
                status.set(FileLoader.LoadingStatus.OK);
            }

            @Override
            public void onContentLoadingFailed(String campaignId, FileLoader.LoadingStatus s) {
                status.set(s);
            }
        }).execute();
        AdsTests.await(() -> status.get() != null);
        return status.get();
    }

    private static String md5(String name) {
        // The server's copies of the campaign files are read from DATA_DIR under
        // advertising/files.
        return MRGS.md5File(new File(StandinServer.DATA_DIR, "advertising/files/" + name).getPath());
    }
}
