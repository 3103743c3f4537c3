package games.my.mrgs.showcase.internal.history;

import androidx.annotation.NonNull;

import games.my.mrgs.advertising.internal.history.AdvertHistoryItem;
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager;

import java.util.List;

/**
 * The showcase's view of the one watch history that the ads keep too (rollers are its ROLLER
 * items), so both write the same list.
 */
public class HistoryManager {

    private static final HistoryManager INSTANCE = new HistoryManager();

    @NonNull
    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public List<AdvertHistoryItem> getShowedAdverts() {
        return AdvertHistoryManager.getInstance().getShowedAdverts();
    }

    public void saveRoller(@NonNull String rollerId) {
        AdvertHistoryManager.getInstance().saveRoller(rollerId);
    }
}
