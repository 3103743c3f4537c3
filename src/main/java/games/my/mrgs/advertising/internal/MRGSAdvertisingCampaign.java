/*
 * Builds one ad campaign from a server map, or rejects the map. fromMRGSMap checks the id, link
 * and type, collects the image assets and impression links, and reads the video and playable
 * assets. It returns null when the file the type needs is missing. The source is kept in an
 * MRGSMap, so scalar values such as skipSeconds or link are read from it on every getter call,
 * while assets are parsed only once. The string and number helpers read leniently: a missing or
 * malformed value becomes "" or 0.
 */
package games.my.mrgs.advertising.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One campaign of an ad slot, as the server's ad check answers it:
 * {id, type (static|video|playable), link, companionClickThrough, impressionLinks[], skipSeconds,
 * sendTime (0..1), clickInSeconds, images[{url, md5, width, height}], video{url, md5},
 * playable{url (.zip), md5, index}}. The source map is kept, so toMRGSMap round-trips.
 */
public class MRGSAdvertisingCampaign {

    public enum ContentType {
        STATIC, VIDEO, PLAYABLE
    }

    /**
     * A downloadable file; md5 is "" when missing, and width or height is 0 when missing or not
     * numeric.
     */
    public static class Asset {
        @NonNull
        public final String url;
        @NonNull
        public final String md5;
        public final int width;
        public final int height;

        Asset(@NonNull String url, @NonNull String md5, int width, int height) {
            this.url = url;
            this.md5 = md5;
            this.width = width;
            this.height = height;
        }
    }

    private final MRGSMap source;
    private final String id;
    private final ContentType type;
    /**
     * Filled only in fromMRGSMap; getImages hands this same list to package code.
     */
    private final List<Asset> images = new ArrayList<>();
    @Nullable
    private Asset video;
    @Nullable
    private Asset playable;
    /**
     * Null unless the source holds a playable map; then it is that map's index, or index.html.
     */
    private String playableIndex;
    private final List<String> impressionLinks = new ArrayList<>();

    private MRGSAdvertisingCampaign(@NonNull MRGSMap source, @NonNull String id, @NonNull ContentType type) {
        this.source = source;
        this.id = id;
        this.type = type;
    }

    /**
     * Returns null when the map is no valid campaign: no numeric id, an unknown type, no link, or
     * no file for its type (an image for static, a video for video, a zip for playable).
     */
    @Nullable
    public static MRGSAdvertisingCampaign fromMRGSMap(@Nullable Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        String id = string(map, "id");
        // The id must be all digits: "42" passes, but "42a", "" or "-1" fail, and so does a
        // numeric id whose toString is "42.0". A missing or empty link rejects too.
        if (!id.matches("\\d+") || MRGSStringUtils.isEmpty(string(map, "link"))) {
            return null;
        }
        ContentType type;
        try {
            // Locale.US keeps the upper-casing free of locale rules, so "video" maps to VIDEO; a
            // missing type becomes "", and valueOf then throws.
            type = ContentType.valueOf(string(map, "type").toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Built before the assets so they can be added; it is returned only if the type check
        // below passes.
        MRGSAdvertisingCampaign campaign = new MRGSAdvertisingCampaign(new MRGSMap(map), id, type);
        Object images = map.get("images");
        if (images instanceof List) {
            for (Object image : (List<?>) images) {
                Asset file = file(image);
                if (file != null) {
                    campaign.images.add(file);
                }
            }
        }
        Object links = map.get("impressionLinks");
        if (links instanceof List) {
            for (Object link : (List<?>) links) {
                if (link != null) {
                    campaign.impressionLinks.add(link.toString());
                }
            }
        }
        // Read for every type, so a static campaign may carry a video that the type check ignores.
        campaign.video = file(map.get("video"));
        campaign.playable = file(map.get("playable"));
        if (map.get("playable") instanceof Map) {
            String index = string((Map<?, ?>) map.get("playable"), "index");
            campaign.playableIndex = MRGSStringUtils.isEmpty(index) ? "index.html" : index;
        }
        // For example, a VIDEO campaign whose video map lacks a url is rejected even when it has
        // images.
        switch (type) {
            case STATIC:
                return campaign.images.isEmpty() ? null : campaign;
            case VIDEO:
                return campaign.video == null ? null : campaign;
            // Only PLAYABLE reaches here, since valueOf admits just the three constants.
            default:
                return campaign.playable == null ? null : campaign;
        }
    }

    @Nullable
    private static Asset file(@Nullable Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        String url = string(map, "url");
        if (MRGSStringUtils.isEmpty(url)) {
            return null;
        }
        // A fractional size truncates: 1080.9 becomes 1080.
        return new Asset(url, string(map, "md5"), (int) number(map, "width"), (int) number(map, "height"));
    }

    @NonNull
    private static String string(@NonNull Map<?, ?> map, @NonNull String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    private static double number(@NonNull Map<?, ?> map, @NonNull String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // "12" or "0.5" parse; any other text, or a missing key, yields 0.
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @NonNull
    public MRGSMap toMRGSMap() {
        // A new map of the kept source, which can be sent as JSON and turned back into a campaign
        // by fromMRGSMap.
        return new MRGSMap(source);
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public ContentType getType() {
        return type;
    }

    @NonNull
    public List<String> getImpressionLinks() {
        return Collections.unmodifiableList(impressionLinks);
    }

    public int getSkipSeconds() {
        // Read on each call; a missing value gives 0, and 7.9 gives 7.
        return (int) number(source, "skipSeconds");
    }

    /**
     * Passed on as is, with no clamping to 0..1.
     */
    public double getSendTime() {
        return number(source, "sendTime");
    }

    public int getClickInSeconds() {
        return (int) number(source, "clickInSeconds");
    }

    @NonNull
    public String getLink() {
        return string(source, "link");
    }

    @NonNull
    public String getCompanionClickThrough() {
        return string(source, "companionClickThrough");
    }

    @NonNull
    List<Asset> getImages() {
        return images;
    }

    @Nullable
    Asset getVideo() {
        return video;
    }

    @Nullable
    Asset getPlayable() {
        return playable;
    }

    String getPlayableIndex() {
        return playableIndex;
    }
}
