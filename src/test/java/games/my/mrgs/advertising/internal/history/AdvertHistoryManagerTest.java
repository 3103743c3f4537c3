/*
 * Tests the advert history with an in-memory HistoryStorage and a clock the test sets by hand, so
 * expiry is checked without waiting. A video campaign is saved at time 1000 and a roller three
 * days later. A second manager built on the same storage stands for a restart and must read both
 * back. Entries are expected to stay listed until seven days after they were saved and to drop out
 * at exactly seven days.
 */
package games.my.mrgs.advertising.internal.history;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertHistoryManagerTest {
    /**
     * Seconds in a day; the clock passed to the manager counts seconds, as the boundary checks
     * below rely on.
     */
    private static final int DAY = 24 * 60 * 60;

    @Test
    public void historyKeepsShownCampaignsAndRollersForSevenDaysAcrossRestarts() {
        List<AdvertHistoryItem> stored = new ArrayList<>();
        HistoryStorage<List<AdvertHistoryItem>> storage = new HistoryStorage<List<AdvertHistoryItem>>() {
            @NonNull
            @Override
            public List<AdvertHistoryItem> read() {
                // Returns a copy, so the manager can change the stored list only through write.
                return new ArrayList<>(stored);
            }

            @Override
            public void write(List<AdvertHistoryItem> data) {
                stored.clear();
                stored.addAll(data);
            }
        };
        // A one-element array lets the clock lambda read a value the test keeps changing.
        int[] now = {1000};
        AdvertHistoryManager manager = new AdvertHistoryManager(storage, () -> now[0]);
        manager.saveCampaign(MRGSAdvertisingCampaign.fromMRGSMap(new MRGSMap().addObject("id", "5").addObject("type", "video")
                .addObject("link", "https://x.test/").addObject("video", new MRGSMap().addObject("url", "v.mp4"))));
        now[0] += 3 * DAY;
        manager.saveRoller("7");
        assertEquals("5:VIDEO,7:ROLLER", ids(manager));

        // One second before campaign 5 is seven days old it is still listed; at exactly 1000 + 7
        // days it is gone, while the roller, saved three days later, remains.
        now[0] = 1000 + 7 * DAY - 1;
        AdvertHistoryManager restarted = new AdvertHistoryManager(storage, () -> now[0]);
        assertEquals("5:VIDEO,7:ROLLER", ids(restarted));
        now[0] = 1000 + 7 * DAY;
        assertEquals("7:ROLLER", ids(restarted));
    }

    /**
     * Sorted so the expected string does not depend on the order the manager returns entries in.
     */
    private static String ids(AdvertHistoryManager manager) {
        return manager.getShowedAdverts().stream().map(i -> i.campaignId + ":" + i.campaignType)
                .sorted().collect(Collectors.joining(","));
    }
}
