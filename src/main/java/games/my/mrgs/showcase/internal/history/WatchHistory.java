package games.my.mrgs.showcase.internal.history;

import androidx.annotation.NonNull;

import games.my.mrgs.advertising.internal.history.AdvertHistoryItem;

import java.util.List;

/**
 * The watch history as the roller requests send it (the same as the ads').
 */
public class WatchHistory extends games.my.mrgs.advertising.internal.history.WatchHistory {

    private WatchHistory(@NonNull List<AdvertHistoryItem> items) {
        super(items);
    }

    @NonNull
    public static WatchHistory from(@NonNull List<AdvertHistoryItem> items) {
        return new WatchHistory(items);
    }
}
