/*
 * Exercises the tracker end to end against a local server on Robolectric with SDK 35. Events are
 * tracked through the public calls. awaitEvent then keeps idling the main looper and flushing
 * until TrackerEndpoints has logged a matching event at an endpoint, so every assertion reads what
 * was actually sent. The tests cover enrichment with default parameters and SDK fields, routing of
 * custom-endpoint, chat and ad revenue events, and the stat listener's name filter. They also
 * cover how queued events are split into batches and oversized ones dropped.
 */
package games.my.mrgs.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import games.my.mrgs.MRGService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
public class TrackerTest {
    private StandinServer server;
    /**
     * Tracker comes from getInstance, so defaults and the stat listener set by a test are reset at
     * its end to keep them out of other tests.
     */
    private final Tracker tracker = Tracker.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
        // The server is started first so it is listening when the SDK begins sending.
        MRGService.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Flushes until the endpoint has received an event with key=value. */
    private JSONObject awaitEvent(String endpoint, String key, String value) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about five seconds, checking the logged events before
        // each flush. optString renders numbers as text, so the value "3" matches rooms=3.
        for (int i = 0; i < 250; i++) {
            for (JSONObject event : TrackerEndpoints.events(endpoint)) {
                if (value.equals(event.optString(key))) return event;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            tracker.flush();
        }
        throw new AssertionError("no event with " + key + "=" + value + " at " + endpoint);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about ten seconds, then makes a final check that fails
        // with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes alternating keys and values. Keys must be Strings, and an odd count of arguments
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void eventsAreEnrichedAndRoutedToTheirEndpoints() throws Exception {
        // Defaults are merged into custom events. raid_won arrives with its own level 5 rather
        // than the default 1, plus mode story.
        tracker.setDefaultEventParameters(map("level", 1, "mode", "story"));
        // Without params a custom-endpoint event names no endpoint, so it is skipped.
        tracker.trackEvent("mrgs_custom_endpoint", null);
        tracker.trackEvent("raid_won", map("level", 5));
        // mrgs_endpoint picks the path the event is sent to. The event then arrives without
        // eventName, with its other params such as rooms at the top level.
        tracker.trackEvent("mrgs_custom_endpoint", map("mrgs_endpoint", "event/shelter/", "rooms", 3));
        tracker.trackEvent(new MRGSTrackerChatMessageEvent("hello", Collections.singletonList(new MRGSTrackerChatMessageEvent.Recipient("u2"))));
        Map<String, String> adParams = new HashMap<>();
        adParams.put("ad_unit", "unit-1");
        adParams.put("placement", "main");
        // Ad params are split: ad_unit becomes the adUnit field, and the rest, here placement, is
        // sent as a JSON string in customParams.
        tracker.trackAdRevenue("ironSource", "IronSource", "USD", 0.25, adParams);

        JSONObject custom = awaitEvent("event/custom/", "eventName", "raid_won");
        assertEquals(5, custom.getInt("level"));
        assertEquals("story", custom.getString("mode"));
        assertEquals("6.38.2:11441", custom.getString("mrgsSDKVersion"));
        assertFalse(custom.getString("deviceId").isEmpty());
        // No event named mrgs_custom_endpoint may reach the default custom endpoint, including the
        // one tracked without params.
        for (JSONObject event : TrackerEndpoints.events("event/custom/")) {
            assertNotEquals("mrgs_custom_endpoint", event.optString("eventName"));
        }

        JSONObject shelter = awaitEvent("event/shelter/", "rooms", "3");
        assertEquals(3, shelter.getInt("rooms"));
        assertFalse(shelter.has("eventName"));

        JSONObject chat = awaitEvent("event/chat/add/", "message", "hello");
        assertEquals("hello", chat.getString("message"));
        assertEquals("u2", chat.getJSONArray("recipients").getJSONObject(0).getString("userId"));

        JSONObject revenue = awaitEvent("event/adRevenue/", "adUnit", "unit-1");
        assertEquals(0.25, revenue.getDouble("eventRevenue"), 1e-9);
        assertEquals("unit-1", revenue.getString("adUnit"));
        assertEquals("{\"placement\":\"main\"}", revenue.getString("customParams"));
        // Clears the defaults on the shared tracker before the next test.
        tracker.setDefaultEventParameters(new HashMap<>());
    }

    @Test
    public void statListenerHearsOnlyMrgsNamesWithTheirParams() throws Exception {
        List<String> heard = new ArrayList<>();
        // Each heard entry joins the name and the room param, so the single expected entry also
        // shows the params were passed through.
        tracker.setOnStatEventListener((name, params) -> heard.add(name + " " + params.get("room")));
        tracker.trackStat("mrgs_room_built", map("room", "kitchen"));
        tracker.trackStat("room_built", map("room", "garage"));

        // Both stats reach event/stat/ with the name in customString1, but only the mrgs_-prefixed
        // one reaches the listener.
        awaitEvent("event/stat/", "customString1", "room_built");
        assertEquals("{\"room\":\"kitchen\"}", awaitEvent("event/stat/", "customString1", "mrgs_room_built").getString("customParams"));
        // Idling runs listener calls posted to the main thread before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("mrgs_room_built kitchen"), heard);
        tracker.setOnStatEventListener(null);
    }

    @Test
    public void batchesStayUnder128KbAndOversizedEventsAreDropped() throws Exception {
        // Each blob is 50 000 ASCII chars, about 50 KB of UTF-8. Two such events fit under the
        // 131070-byte limit checked below, but three do not. The fourth event carries 150 000
        // chars and exceeds the limit on its own.
        char[] blob = new char[50_000];
        java.util.Arrays.fill(blob, 'x');
        // Flushing first empties the queue so only the events tracked here form the batches.
        tracker.flush();
        for (int i = 0; i < 3; i++) {
            tracker.trackEvent("mrgs_custom_endpoint", map("mrgs_endpoint", "event/batching/", "i", i, "blob", new String(blob)));
        }
        tracker.trackEvent("mrgs_custom_endpoint", map("mrgs_endpoint", "event/batching/", "blob", new String(blob) + new String(blob) + new String(blob)));
        // The events are queued in the background: all three wait in the queue before one flush sends them.
        Field queue = Tracker.class.getDeclaredField("events");
        queue.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, List<JSONObject>> queued = (Map<String, List<JSONObject>>) queue.get(tracker);
        await(() -> {
            synchronized (queued) {
                return queued.containsKey("event/batching/") && queued.get("event/batching/").size() == 3;
            }
        });
        // The batches are sent on separate threads and may arrive in either order.
        await(() -> {
            tracker.flush();
            // Expects three events in two batches, about 100 KB in one and 50 KB in the other. The
            // 150 000-char event never arrives because it was dropped.
            return TrackerEndpoints.events("event/batching/").size() == 3;
        });
        List<JSONArray> batches = TrackerEndpoints.batches("event/batching/");
        assertEquals(2, batches.size());
        for (JSONArray batch : batches) {
            // Each batch is measured as the UTF-8 bytes of its serialised JSON array.
            assertTrue(batch.toString().getBytes(StandardCharsets.UTF_8).length <= 131070);
        }
    }
}
