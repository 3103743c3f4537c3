package games.my.mrgs;

import java.util.HashMap;
import java.util.Map;


/** A JSON-like map (values are Strings, numbers, Booleans, MRGSMap or MRGSList). */
public class MRGSMap extends HashMap<Object, Object> {
    public MRGSMap() {
    }

    public MRGSMap(Map<?, ?> map) {
        super(map);
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public MRGSMap addObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    public String asJsonString() {
        return games.my.mrgs.utils.MRGSJson.toJson(this).toString();
    }

}
