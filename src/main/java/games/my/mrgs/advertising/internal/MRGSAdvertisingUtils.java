package games.my.mrgs.advertising.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.utils.MRGSPair;

import java.io.File;

/**
 * Paths and choices for the files of an ad campaign. Layout of the cache:
 * cacheDir/advertising/campaignId/{image-WxH.ext, video.ext, playable.zip and its unpacked files}.
 */
public class MRGSAdvertisingUtils {

    private static final String CACHE_DIR = "advertising";

    /**
     * A full URI with a scheme ("https://host/x", "market://details?id=x"). Anything else, like a
     * path relative to the SDK's host, is no valid link.
     */
    public static boolean validateLink(@Nullable String link) {
        return link != null && link.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");
    }

    @NonNull
    public static File getCacheDir(@NonNull Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    @NonNull
    static File getCampaignDir(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        return new File(cacheDir, campaign.getId());
    }

    /**
     * The image of the app's orientation whose longer side is the smallest that still covers the
     * app's longer side; the largest one when none covers it. An image of the other orientation is
     * taken only when the campaign has none of this one. Returns (url, name), both empty without
     * images.
     */
    @NonNull
    public static MRGSPair<String, String> getSuitableImagePath(@NonNull MRGSAdvertisingCampaign campaign, int appWidth, int appHeight) {
        MRGSAdvertisingCampaign.Asset image = getSuitableImage(campaign, appWidth, appHeight);
        return image == null ? new MRGSPair<>("", "") : new MRGSPair<>(image.url, imageName(image));
    }

    @Nullable
    static MRGSAdvertisingCampaign.Asset getSuitableImage(@NonNull MRGSAdvertisingCampaign campaign, int appWidth, int appHeight) {
        boolean portrait = appHeight >= appWidth;
        int appMax = Math.max(appWidth, appHeight);
        MRGSAdvertisingCampaign.Asset best = null;
        for (MRGSAdvertisingCampaign.Asset image : campaign.getImages()) {
            if (best == null || better(image, best, portrait, appMax)) {
                best = image;
            }
        }
        return best;
    }

    private static boolean better(MRGSAdvertisingCampaign.Asset a, MRGSAdvertisingCampaign.Asset b, boolean portrait, int appMax) {
        boolean aFits = (a.height >= a.width) == portrait;
        boolean bFits = (b.height >= b.width) == portrait;
        if (aFits != bFits) {
            return aFits;
        }
        int aMax = Math.max(a.width, a.height);
        int bMax = Math.max(b.width, b.height);
        if ((aMax >= appMax) != (bMax >= appMax)) {
            return aMax >= appMax;
        }
        return aMax >= appMax ? aMax < bMax : aMax > bMax;
    }

    @NonNull
    private static String imageName(@NonNull MRGSAdvertisingCampaign.Asset image) {
        return "image-" + image.width + "x" + image.height + "." + extension(image.url, "img");
    }

    @NonNull
    static String extension(@NonNull String url, @NonNull String fallback) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : fallback;
    }

    @NonNull
    public static String getVideoLocalFilePath(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        MRGSAdvertisingCampaign.Asset video = campaign.getVideo();
        String ext = video == null ? "mp4" : extension(video.url, "mp4");
        return new File(getCampaignDir(cacheDir, campaign), "video." + ext).getAbsolutePath();
    }

    /**
     * The suitable image for the app's current size, or null when the campaign has no image (a
     * video without an end banner).
     */
    @Nullable
    public static String getImageLocalFilePath(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        MRGSDevice device = MRGSDevice.getInstance();
        MRGSAdvertisingCampaign.Asset image = getSuitableImage(campaign, device.getApplicationWidth(), device.getApplicationHeight());
        return image == null ? null : new File(getCampaignDir(cacheDir, campaign), imageName(image)).getAbsolutePath();
    }

    @NonNull
    static File getPlayableZipFile(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        return new File(getCampaignDir(cacheDir, campaign), "playable.zip");
    }

    @NonNull
    public static String getPlayableLocalFilePath(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        return new File(getCampaignDir(cacheDir, campaign), campaign.getPlayableIndex()).getAbsolutePath();
    }
}
