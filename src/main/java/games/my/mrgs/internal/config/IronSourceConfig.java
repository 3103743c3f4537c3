/*
 * Parses the "ironSource" section once, in the constructor, into fixed values. Missing or wrongly
 * typed fields fall back to defaults rather than failing, so any JSON object yields a config.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The remote config's "ironSource" section:
 * {"segmentsEnabled":1,"segments":[{"name":"low","minRevenue":0,"maxRevenue":0.01},..]}.
 * Only the value 1 enables segments.
 */
public final class IronSourceConfig {
    private final boolean segmentEnabled;
    @NonNull
    private final List<Segment> segments;

    public IronSourceConfig(@NonNull JSONObject json) {
        // Absent, 0 or 2 all leave segments disabled.
        segmentEnabled = json.optInt("segmentsEnabled", 0) == 1;
        List<Segment> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("segments");
        // An absent "segments" runs no iterations, giving an empty list. Entries that are not
        // objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject segment = array.optJSONObject(i);
            if (segment != null) {
                // Missing fields default, so {"name":"low"} gives Segment("low", 0.0, 0.0) and an
                // entry without a name gets "".
                list.add(new Segment(segment.optString("name"),
                    segment.optDouble("minRevenue", 0d), segment.optDouble("maxRevenue", 0d)));
            }
        }
        // Wrapped so callers of getSegments cannot change it.
        segments = Collections.unmodifiableList(list);
    }

    public boolean isSegmentEnabled() {
        return segmentEnabled;
    }

    /**
     * Revenue ranges in list order; may be empty.
     */
    @NonNull
    public List<Segment> getSegments() {
        return segments;
    }

    @NonNull
    @Override
    public String toString() {
        return "IronSourceConfig(isSegmentEnabled=" + segmentEnabled + ", segments=" + segments.size() + ")";
    }

    /**
     * A named closed revenue range [minRevenue, maxRevenue].
     */
    public static final class Segment {
        @NonNull
        public final String name;
        public final double minRevenue;
        public final double maxRevenue;

        public Segment(@NonNull String name, double minRevenue, double maxRevenue) {
            this.name = name;
            this.minRevenue = minRevenue;
            this.maxRevenue = maxRevenue;
        }
    }
}
