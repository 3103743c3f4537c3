package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class TrackerUtils {

    private TrackerUtils() {
    }

    /**
     * Puts the value only when it is not null.
     */
    static void optParam(@NonNull Map<String, Object> params, @NonNull String key, @Nullable Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Endpoints are paths relative to the SDK host: "/event/chat/add/" becomes "event/chat/add/".
     */
    @NonNull
    static String fixEndpoint(@NonNull String endpoint) {
        int start = 0;
        while (start < endpoint.length() && endpoint.charAt(start) == '/') {
            start++;
        }
        return endpoint.substring(start);
    }

    /**
     * The UTF-8 size of the event's JSON text.
     */
    static int getEventSize(@NonNull JSONObject event) {
        return event.toString().getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Splits the events, in order, into batches whose JSON array text ([a,b,..]) is at most
     * maxBytes; an event larger than that alone still gets a batch of its own.
     */
    @NonNull
    static Iterable<List<JSONObject>> separateEventsByBytes(@NonNull List<JSONObject> events, int maxBytes) {
        List<List<JSONObject>> batches = new ArrayList<>();
        List<JSONObject> batch = new ArrayList<>();
        int batchBytes = 2;
        for (JSONObject event : events) {
            int size = getEventSize(event) + (batch.isEmpty() ? 0 : 1);
            if (!batch.isEmpty() && batchBytes + size > maxBytes) {
                batches.add(batch);
                batch = new ArrayList<>();
                batchBytes = 2;
                size = getEventSize(event);
            }
            batch.add(event);
            batchBytes += size;
        }
        if (!batch.isEmpty()) {
            batches.add(batch);
        }
        return batches;
    }
}
