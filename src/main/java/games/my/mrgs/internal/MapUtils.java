package games.my.mrgs.internal;

import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /** Puts the value unless it is null or empty. */
    public static void putOpt(Map<String, String> map, String key, String value) {
        if (value != null && !value.isEmpty()) map.put(key, value);
    }
}
