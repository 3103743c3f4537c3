// Stand-in server (see StandinServer): the tracker's event endpoints. The SDK posts
// {"events":[...]} to /event/<kind>/<projectId>; each batch is kept, by endpoint ("event/custom/"),
// in arrival order, and answered with {"status":200}.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackerEndpoints {
    private static final Map<String, List<JSONArray>> BATCHES = new ConcurrentHashMap<>();

    private TrackerEndpoints() {
    }

    static void register() {
        StandinServer.register("/event/", request -> {
            JSONArray events = request.json().optJSONArray("events");
            if (events == null) {
                return StandinServer.Response.json(400, new JSONObject().put("status", 400).put("error", "no events"));
            }
            String endpoint = request.path.substring(1, request.path.lastIndexOf('/') + 1);
            record(endpoint, events);
            return StandinServer.Response.json(200, new JSONObject().put("status", 200));
        });
    }

    private static synchronized void record(String endpoint, JSONArray events) {
        BATCHES.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(events);
    }

    /** The batches received for an endpoint such as "event/custom/", oldest first. */
    public static synchronized List<JSONArray> batches(String endpoint) {
        List<JSONArray> list = BATCHES.get(endpoint);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /** Every event received for an endpoint, in arrival order. */
    public static List<JSONObject> events(String endpoint) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONArray batch : batches(endpoint)) {
            for (int i = 0; i < batch.length(); i++) {
                result.add(batch.optJSONObject(i));
            }
        }
        return result;
    }
}
