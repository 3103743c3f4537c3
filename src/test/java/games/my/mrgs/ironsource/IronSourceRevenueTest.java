/*
 * Drives the IronSource integration under Robolectric at SDK 35 and reads the events recorded by
 * the StandinServer tracker endpoints. One test sets rewarded and interstitial listeners through
 * MRGSIronSource and plays ads through IronSource. It checks both the forwarded callbacks and the
 * loaded and shown revenue events, which are matched by auction id. The other test calls the
 * internal onAdLoaded through reflection with JSON strings and checks how the rewarded segment
 * follows the revenue ranges from remote config. tearDown clears the standin.ironsource.revenue
 * property and stops the server.
 */
package games.my.mrgs.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.tracker.Tracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;
import standin.server.TrackerEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IronSourceRevenueTest {
    /**
     * Two revenue ranges with segmentsEnabled set to 1: low covers 0 to 0.001 and mid covers 0.001
     * to 0.01. Revenue above 0.01 matches neither range.
     */
    private static final String SEGMENTS = "{\"ironSource\":{\"segmentsEnabled\":1,\"segments\":["
        + "{\"name\":\"low\",\"minRevenue\":0,\"maxRevenue\":0.001},{\"name\":\"mid\",\"minRevenue\":0.001,\"maxRevenue\":0.01}]}}";
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
        MRGService.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.ironsource.revenue");
        server.stop();
    }

    /**
     * Polls up to 250 rounds, 20 ms apart (about 5 s). Each round scans the events recorded for
     * the endpoint, then idles the main looper and flushes the Tracker so that queued events are
     * sent. If no event with the auction id appears, it throws an AssertionError.
     */
    private static JSONObject awaitEvent(String endpoint, String auctionId) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (JSONObject event : TrackerEndpoints.events(endpoint)) {
                if (auctionId.equals(event.optString("auctionId"))) return event;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Tracker.getInstance().flush();
        }
        throw new AssertionError("no event " + auctionId + " at " + endpoint);
    }

    @Test
    public void proxiesForwardEveryCallbackAndTrackLoadedAndShownRevenue() throws Exception {
        List<String> calls = new ArrayList<>();
        List<AdInfo> ads = new ArrayList<>();
        MRGSIronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
            @Override public void onAdReady(AdInfo adInfo) { calls.add("ready"); ads.add(adInfo); }
            @Override public void onAdLoadFailed(IronSourceError error) { calls.add("loadFailed"); }
            @Override public void onAdOpened(AdInfo adInfo) { calls.add("opened"); }
            @Override public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { calls.add("showFailed"); }
            @Override public void onAdClicked(Placement placement, AdInfo adInfo) { calls.add("clicked"); }
            @Override public void onAdRewarded(Placement placement, AdInfo adInfo) { calls.add("rewarded " + placement.getRewardAmount()); }
            @Override public void onAdClosed(AdInfo adInfo) { calls.add("closed"); }
        });
        IronSource.loadRewardedVideo();
        // One load followed by two shows gives ready, then opened, rewarded with amount 1 and
        // closed for the first show, and only showFailed for the second.
        IronSource.showRewardedVideo("shop");
        IronSource.showRewardedVideo("shop");
        assertEquals("[ready, opened, rewarded 1, closed, showFailed]", calls.toString());

        // The auction id of the ready ad links both revenue events to this load.
        String auctionId = ads.get(0).getAuctionId();
        JSONObject loaded = awaitEvent("event/loadedAdRevenue/", auctionId);
        assertEquals(0.002, loaded.getDouble("eventRevenue"), 1e-9);
        assertEquals("rewarded_video", loaded.getString("adType"));
        // The shown event is found by the same auction id. Its customParams is a JSON object
        // string that includes the placement name shop.
        JSONObject shown = awaitEvent("event/adRevenue/", auctionId);
        assertEquals("IronSource", shown.getString("mediationNetwork"));
        assertEquals("{", shown.getString("customParams").substring(0, 1));
        assertTrue(shown.getString("customParams").contains("\"placement\":\"shop\""));

        List<String> interstitial = new ArrayList<>();
        MRGSIronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override public void onAdReady(AdInfo adInfo) { interstitial.add("ready"); }
            @Override public void onAdLoadFailed(IronSourceError error) { interstitial.add("loadFailed"); }
            @Override public void onAdOpened(AdInfo adInfo) { interstitial.add("opened"); }
            @Override public void onAdShowSucceeded(AdInfo adInfo) { interstitial.add("shown"); }
            @Override public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { interstitial.add("showFailed"); }
            @Override public void onAdClicked(AdInfo adInfo) { interstitial.add("clicked"); }
            @Override public void onAdClosed(AdInfo adInfo) { interstitial.add("closed"); }
        });
        // The interstitial path forwards ready, opened, shown and closed for one load and one
        // show.
        IronSource.loadInterstitial();
        IronSource.showInterstitial("menu");
        assertEquals("[ready, opened, shown, closed]", interstitial.toString());
    }

    @Test
    public void engineLoadedAdTracksRevenueAndRewardedSegmentFollowsRevenueRanges() throws Exception {
        MRGSRemoteConfig.getInstance().update(new JSONObject(SEGMENTS));
        // onAdLoaded is a static method that takes a JSON string. setAccessible opens it to
        // reflection, and invoke passes null as the receiver.
        Method onAdLoaded = Class.forName("games.my.mrgs.ironsource.internal.IronSourceUtils").getDeclaredMethod("onAdLoaded", String.class);
        onAdLoaded.setAccessible(true);

        // Revenue 0.005 falls in the mid range (0.001 to 0.01), so the segment becomes mid, and
        // the loaded event carries the raw 0.005.
        onAdLoaded.invoke(null, "{\"auctionId\":\"engine-1\",\"adUnit\":\"rewarded_video\",\"adNetwork\":\"unityads\",\"revenue\":0.005}");
        assertEquals("mid", IronSource.getSegment().getSegmentName());
        assertEquals(0.005, awaitEvent("event/loadedAdRevenue/", "engine-1").getDouble("eventRevenue"), 1e-9);

        // Revenue 0.5 is above every range, so the segment name becomes UNDEFINED.
        onAdLoaded.invoke(null, "{\"auctionId\":\"engine-2\",\"adUnit\":\"rewarded_video\",\"revenue\":0.5}");
        assertEquals("UNDEFINED", IronSource.getSegment().getSegmentName());

        // Interstitials leave the segment alone; an empty range list sends the raw revenue.
        onAdLoaded.invoke(null, "{\"auctionId\":\"engine-3\",\"adUnit\":\"interstitial\",\"revenue\":0.0001}");
        // Revenue 0.0001 would fall in low, yet the name stays UNDEFINED from engine-2.
        assertEquals("UNDEFINED", IronSource.getSegment().getSegmentName());
        MRGSRemoteConfig.getInstance().update(new JSONObject("{\"ironSource\":{\"segmentsEnabled\":1,\"segments\":[]}}"));
        // With an empty range list, a rewarded ad leaves the segment name null. The revenue goes
        // into the playerecpm custom as Java double text, so 0.0001 becomes 1.0E-4.
        onAdLoaded.invoke(null, "{\"auctionId\":\"engine-4\",\"adUnit\":\"rewarded_video\",\"revenue\":0.0001}");
        assertNull(IronSource.getSegment().getSegmentName());
        assertEquals("1.0E-4", IronSource.getSegment().getCustoms().get("playerecpm"));
    }
}
