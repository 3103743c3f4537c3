/*
 * Keeps a record of shown adverts, split into rollers and other campaigns, with each map keyed by
 * id so that a new view replaces the earlier one. The constructor loads the stored list and drops
 * entries older than a week. Every save updates a map and then writes the whole pruned list back
 * through the storage. Public instance methods are synchronized, and the singleton is created
 * lazily from the app context.
 */
package games.my.mrgs.advertising.internal.history;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.utils.optional.Supplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertHistoryManager {

    /**
     * One week in seconds, 60*60*24*7 = 604800, compared against the provider's current time.
     */
    static final long ADVERT_HISTORY_STORE_TIME = 60 * 60 * 24 * 7;

    private static AdvertHistoryManager instance;

    private final Map<String, AdvertHistoryItem> showedRollers = new HashMap<>();
    private final Map<String, AdvertHistoryItem> showedCampaigns = new HashMap<>();
    @NonNull
    private final HistoryStorage<List<AdvertHistoryItem>> storage;
    @NonNull
    private final Supplier<Integer> currentTimeProvider;

    @NonNull
    private static AdvertHistoryManager create() {
        HistoryStorage<List<AdvertHistoryItem>> storage = new AdvertHistoryStorage(MRGService.getAppContext());
        Supplier<Integer> currentTimeProvider = new CurrentTimeProvider();
        return new AdvertHistoryManager(storage, currentTimeProvider);
    }

    @NonNull
    public static AdvertHistoryManager getInstance() {
        if (instance == null) {
            synchronized (AdvertHistoryManager.class) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }

    /**
     * Storage and clock are passed in here; restore must run before pruning so that the loaded
     * entries get filtered.
     */
    AdvertHistoryManager(@NonNull HistoryStorage<List<AdvertHistoryItem>> storage,
                         @NonNull Supplier<Integer> currentTimeProvider) {
        this.storage = storage;
        this.currentTimeProvider = currentTimeProvider;
        restore();
        removeOutdatedHistoryItems();
    }

    private void restore() {
        for (AdvertHistoryItem item : storage.read()) {
            // Every type other than ROLLER goes to the campaign map, and for duplicate ids the
            // last item read wins.
            if (item.campaignType == AdvertHistoryItem.CampaignType.ROLLER) {
                showedRollers.put(item.campaignId, item);
            } else {
                showedCampaigns.put(item.campaignId, item);
            }
        }
    }

    private void removeOutdatedHistoryItems() {
        long currentTime = currentTimeProvider.get();
        // Iterates over a copy, because removing from the map while iterating its values view
        // would throw ConcurrentModificationException.
        for (AdvertHistoryItem item : new ArrayList<>(showedRollers.values())) {
            // An entry expires at the boundary itself: one viewed at 1000 is removed once the
            // current time reaches 605800.
            if (item.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= currentTime) {
                showedRollers.remove(item.campaignId);
            }
        }
        for (AdvertHistoryItem item : new ArrayList<>(showedCampaigns.values())) {
            if (item.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= currentTime) {
                showedCampaigns.remove(item.campaignId);
            }
        }
    }

    @NonNull
    public synchronized List<AdvertHistoryItem> getShowedAdverts() {
        // Pruning here means both the returned list and every write leave out expired entries.
        removeOutdatedHistoryItems();
        List<AdvertHistoryItem> all = new ArrayList<>(showedCampaigns.values());
        all.addAll(showedRollers.values());
        return all;
    }

    public synchronized void saveCampaign(@NonNull MRGSAdvertisingCampaign campaign) {
        // Any content type other than STATIC is recorded as VIDEO.
        AdvertHistoryItem.CampaignType type = MRGSAdvertisingCampaign.ContentType.STATIC == campaign.getType()
                ? AdvertHistoryItem.CampaignType.STATIC : AdvertHistoryItem.CampaignType.VIDEO;
        saveCampaign(campaign.getId(), type);
    }

    public synchronized void saveRoller(@NonNull String rollerId) {
        showedRollers.put(rollerId, AdvertHistoryItem.create(rollerId, AdvertHistoryItem.CampaignType.ROLLER, currentTimeProvider.get()));
        // The whole history is rewritten on each save rather than appended.
        storage.write(getShowedAdverts());
    }

    private void saveCampaign(@NonNull String campaignId, @NonNull AdvertHistoryItem.CampaignType type) {
        AdvertHistoryItem item;
        item = AdvertHistoryItem.create(campaignId, type, currentTimeProvider.get());
        showedCampaigns.remove(campaignId);
        showedCampaigns.put(campaignId, item);
        storage.write(getShowedAdverts());
    }
}
