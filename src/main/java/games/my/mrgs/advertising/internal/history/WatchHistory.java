package games.my.mrgs.advertising.internal.history;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSList;

import java.util.ArrayList;
import java.util.List;

/**
 * The shown campaigns and rollers of the last days, as sent with the ad and roller requests.
 */
public class WatchHistory {

    @NonNull
    private final List<AdvertHistoryItem> items;

    protected WatchHistory(@NonNull List<AdvertHistoryItem> items) {
        this.items = new ArrayList<>(items);
    }

    @NonNull
    public static WatchHistory from(@NonNull List<AdvertHistoryItem> items) {
        return new WatchHistory(items);
    }

    @NonNull
    public MRGSList toMRGSList() {
        MRGSList list = new MRGSList(items.size());
        for (AdvertHistoryItem item : items) {
            list.add(item.toMRGSMap());
        }
        return list;
    }
}
