/*
 * An ArrayList of arbitrary values that writes itself as JSON text through
 * MRGSJson.stringWithList.
 */
package games.my.mrgs;

import java.util.ArrayList;

/** A JSON-like list (see MRGSMap). */
public class MRGSList extends ArrayList<Object> {
    public MRGSList() {
    }

    public MRGSList(int capacity) {
        super(capacity);
    }

    public String asJsonString() {
        return games.my.mrgs.utils.MRGSJson.stringWithList(this);
    }
}
