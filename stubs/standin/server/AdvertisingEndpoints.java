// Stand-in server (see StandinServer): the endpoints of the SDK's own ads and of the showcase.
// Campaigns and rollers come from data/advertising/{campaigns,rollers}.json, their files from
// data/advertising/files/ (served with their MD5 as ETag; the MD5 fields of the answers are
// filled from the files they name).
package standin.server;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each handler rereads its JSON file on every request, so edits under the data folder take effect
 * without a restart. Campaign assets get an md5 only where theirs is empty, while roller campaigns
 * get their hash fields recomputed on every call.
 */
final class AdvertisingEndpoints {
    private static final String FILES = "advertising/files/";

    private AdvertisingEndpoints() {
    }

    static void register() {
        // Ad check: the slot's campaign, none when the slot has none or only video is asked and
        // it is no video.
        StandinServer.register("/advertising/check/", request -> {
            JSONObject body = request.json();
            JSONObject data = read("campaigns.json");
            // The slot key is advertisingId as text; a missing advertisingId reads as 0, so slot
            // "0" is looked up.
            String campaignId = data.getJSONObject("slots").optString(String.valueOf(body.optInt("advertisingId")), null);
            JSONObject campaign = campaignId == null ? null : data.getJSONObject("campaigns").optJSONObject(campaignId);
            if (campaign != null && body.optBoolean("onlyVideo") && !"video".equals(campaign.optString("type"))) {
                campaign = null;
            }
            return answer(campaign);
        });
        // Test check: the given campaign, whatever the slot.
        StandinServer.register("/advertising/test/", request -> answer(
                read("campaigns.json").getJSONObject("campaigns").optJSONObject(String.valueOf(request.json().optInt("campaignId")))));
        StandinServer.register("/advertising/event/", request -> StandinServer.Response.json(200, "{\"status\":200}"));
        StandinServer.register("/" + FILES, request -> {
            String name = new File(request.path).getName();
            File file = new File(StandinServer.DATA_DIR, FILES + name);
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            StandinServer.Response response = StandinServer.Response.file(FILES + name, type);
            // Only a found file gets an ETag; a 404 goes back as it is.
            return response.code == 200 ? response.header("ETag", "\"" + md5(file) + "\"") : response;
        });
        // Showcase: the default roller, or the asked one for a test; none is a 404 answer.
        StandinServer.register("/showcase/rollers/", request -> roller(read("rollers.json").getString("default")));
        StandinServer.register("/showcase/rollers/test/", request -> roller(String.valueOf(request.json().optInt("rollerId"))));
        StandinServer.register("/showcase/show/", request -> StandinServer.Response.json(200, "{\"status\":200}"));
    }

    private static StandinServer.Response answer(JSONObject campaign) throws Exception {
        JSONObject answer = new JSONObject().put("status", 200);
        if (campaign != null) {
            JSONArray images = campaign.optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++) {
                fillMd5(images.getJSONObject(i));
            }
            fillMd5(campaign.optJSONObject("video"));
            fillMd5(campaign.optJSONObject("playable"));
            answer.put("campaign", campaign);
        }
        return StandinServer.Response.json(200, answer);
    }

    private static StandinServer.Response roller(String id) throws Exception {
        JSONObject roller = read("rollers.json").getJSONObject("rollers").optJSONObject(id);
        if (roller == null) {
            return StandinServer.Response.json(404, "{\"status\":404}");
        }
        JSONArray campaigns = roller.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            List<String> keys = new ArrayList<>();
            campaign.keys().forEachRemaining(keys::add);
            for (String key : keys) {
                if (key.startsWith("imageUrl")) {
                    // For example, imageUrl gives imageHash and imageUrl2x gives imageFileHash2x.
                    String size = key.substring("imageUrl".length());
                    campaign.put(size.isEmpty() ? "imageHash" : "imageFileHash" + size, md5(file(campaign.getString(key))));
                }
            }
        }
        return StandinServer.Response.json(200, new JSONObject().put("status", 200).put("roller", roller));
    }

    private static void fillMd5(JSONObject asset) throws Exception {
        if (asset != null && asset.optString("md5").isEmpty()) {
            // If the named file is absent, md5 throws, and the server answers 500.
            asset.put("md5", md5(file(asset.getString("url"))));
        }
    }

    private static File file(String url) {
        return new File(StandinServer.DATA_DIR, FILES + new File(url).getName());
    }

    private static JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(StandinServer.DATA_DIR, "advertising/" + name).toPath()),
                StandardCharsets.UTF_8));
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
