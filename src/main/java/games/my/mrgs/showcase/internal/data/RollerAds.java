/*
 * Holds one roller parsed from server JSON: its id and its campaigns in the order received, each
 * built by Campaign's JSON constructor. toJson writes the same shape back, which is how
 * ShowcaseStorage stores rollers and reads them again.
 */
package games.my.mrgs.showcase.internal.data;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A roller as the server sends it: {"id": "...", "campaigns": [...]}. Throws on a roller without
 * id or campaigns list, or a campaign without id.
 */
public class RollerAds {

    private final String id;
    private final List<Campaign> campaigns = new ArrayList<>();

    public RollerAds(@NonNull JSONObject json) throws JSONException {
        id = json.getString("id");
        JSONArray list = json.getJSONArray("campaigns");
        for (int i = 0; i < list.length(); i++) {
            campaigns.add(new Campaign(list.getJSONObject(i)));
        }
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public List<Campaign> getCampaigns() {
        // This is the live list, so changes through it or removeCampaign alter what toJson later
        // writes.
        return campaigns;
    }

    public int getCampaignsSize() {
        return campaigns.size();
    }

    /**
     * Later campaigns shift down one position. A position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public Campaign removeCampaign(int position) {
        return campaigns.remove(position);
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (Campaign campaign : campaigns) {
            list.put(campaign.toJson());
        }
        return new JSONObject().put("id", id).put("campaigns", list);
    }
}
