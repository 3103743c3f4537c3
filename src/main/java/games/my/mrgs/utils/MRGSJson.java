package games.my.mrgs.utils;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Converts between JSON text and MRGSMap / MRGSList. */
public final class MRGSJson {
    private MRGSJson() {
    }

    /** The JSON object as an MRGSMap, or null when the text is not a JSON object. */
    @Nullable
    public static MRGSMap mapWithString(@Nullable String json) {
        if (json == null) return null;
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson.mapWithString: " + e.getMessage());
            return null;
        }
    }

    /** The JSON array of objects as MRGSMaps, or null when the text is not such an array. */
    @Nullable
    public static ArrayList<MRGSMap> listWithString(@Nullable String json) {
        if (json == null) return null;
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<MRGSMap> result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                result.add(toMap(array.getJSONObject(i)));
            }
            return result;
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson.listWithString: " + e.getMessage());
            return null;
        }
    }

    public static String stringWithList(Collection<?> list) {
        return toJsonValue(list).toString();
    }


    public static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            try {
                json.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
            } catch (JSONException ex) {
                MRGSLog.error("MRGSJson.toJson: " + ex.getMessage());
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof Map) return toJson((Map<?, ?>) value);
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) array.put(toJsonValue(o));
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    private static MRGSMap toMap(JSONObject json) throws JSONException {
        MRGSMap map = new MRGSMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.get(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            MRGSList list = new MRGSList(array.length());
            for (int i = 0; i < array.length(); i++) list.add(fromJsonValue(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
