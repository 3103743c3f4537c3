/*
 * Persists the advert history as one JSON list in a private SharedPreferences file, converting
 * each item to and from an MRGSMap. read rebuilds the list, and write replaces the stored value as
 * a whole.
 */
package games.my.mrgs.advertising.internal.history;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.List;

class AdvertHistoryStorage implements HistoryStorage<List<AdvertHistoryItem>> {

    private static final String PREF_NAME = "piligrim.history";
    private static final String SHOWED_ADVERTS_KEY = "showed_adverts";

    @NonNull
    private final Context context;

    public AdvertHistoryStorage(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private SharedPreferences pref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public List<AdvertHistoryItem> read() {
        List<AdvertHistoryItem> result = new ArrayList<>();

        String jsonString = pref().getString(SHOWED_ADVERTS_KEY, "");
        // A missing key, an empty string or a null parse result all give an empty list.
        if (!MRGSStringUtils.isEmpty(jsonString)) {
            ArrayList<MRGSMap> data = MRGSJson.listWithString(jsonString);
            if (data != null) {
                for (MRGSMap item : data) {
                    result.add(AdvertHistoryItem.fromMRGSMap(item));
                }
            }
        }
        return result;
    }

    @Override
    public void write(@NonNull List<AdvertHistoryItem> data) {
        MRGSList result = new MRGSList(data.size());
        for (AdvertHistoryItem item : data) {
            result.add(item.toMRGSMap());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        pref().edit().putString(SHOWED_ADVERTS_KEY, MRGSJson.stringWithList(result)).apply();
    }

}
