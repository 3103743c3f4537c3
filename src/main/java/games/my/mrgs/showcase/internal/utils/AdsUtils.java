/*
 * Maps a showcase campaign to the files its image and video are cached under. The app's longer
 * side picks a size bucket, getSuitableImage takes that bucket's url and hash from the campaign,
 * and getImageName turns the url into a file name tagged with the bucket. getImageFile,
 * getVideoFile and getVideoMd5File place these names under cacheDir/campaignId. Each call reads
 * MRGSDevice again, so the bucket follows the current app size.
 */
package games.my.mrgs.showcase.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.showcase.internal.data.SuitableImage;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdsUtils {

    public enum QUALITY {
        LOW, HIGH
    }

    private static final String TAG = AdsUtils.class.getSimpleName();
    private static final String CACHE_DIR = "showcase";
    private static final int IMAGE_RESOLUTION_800 = 800;
    private static final int IMAGE_RESOLUTION_1200 = 1200;
    private static final int IMAGE_RESOLUTION_1920 = 1920;
    private static final int IMAGE_RESOLUTION_2400 = 2400;

    /**
     * Picks the largest bucket not above the app's longer side; the checks run from 800 up to 2400
     * so the last match wins, and LOW always gives 800. Example: a 1080x2340 app gives 1920, and a
     * longer side under 800 leaves 0.
     */
    private static int calculateImageResolution(@NonNull MRGSDevice device, @NonNull QUALITY quality) {
        int imageResolution = 0;
        if (quality == QUALITY.HIGH) {
            int appMaxWidthPx = Math.max(device.getApplicationWidth(), device.getApplicationHeight());
            if (appMaxWidthPx >= IMAGE_RESOLUTION_800) {
                imageResolution = IMAGE_RESOLUTION_800;
            }
            if (appMaxWidthPx >= IMAGE_RESOLUTION_1200) {
                imageResolution = IMAGE_RESOLUTION_1200;
            }
            if (appMaxWidthPx >= IMAGE_RESOLUTION_1920) {
                imageResolution = IMAGE_RESOLUTION_1920;
            }
            if (appMaxWidthPx >= IMAGE_RESOLUTION_2400) {
                imageResolution = IMAGE_RESOLUTION_2400;
            }
        }
        else {
            imageResolution = IMAGE_RESOLUTION_800;
        }
        return imageResolution;
    }

    public static @NonNull File getCacheDir(@NonNull Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    public static @NonNull String getCampaignFolder(Campaign campaign, File cacheDir) {
        return new File(cacheDir, campaign.getId()).getAbsolutePath();
    }

    public static @Nullable File getImageFile(@NonNull Campaign campaign,
                                              @NonNull File cacheDir,
                                              @NonNull QUALITY quality) {
        File campaignFolder = new File(cacheDir, campaign.getId());
        String imageName = getImageName(campaign, quality);
        return imageName == null ? null : new File(campaignFolder, imageName);
    }

    /**
     * Null when the chosen bucket has no url. Example: a url ending in banner.v2.png?x=1 at bucket
     * 1920 gives banner-1920.png, with the first dot part as the name and the last as the
     * extension; a name with no dot gets the img extension.
     */
    public static @Nullable String getImageName(@NonNull Campaign campaign, @NonNull QUALITY quality) {
        SuitableImage image = getSuitableImage(campaign, quality);
        if (MRGSStringUtils.isEmpty(image.url)) {
            return null;
        }
        String[] pathParts = image.url.split("/");
        String[] fileParts = pathParts[pathParts.length - 1].split("[?#]")[0].split("\\.");
        String name = fileParts[0];
        String ext = fileParts.length > 1 ? fileParts[fileParts.length - 1] : "img";
        return String.format("%s-%s.%s", name, image.resolution, ext);
    }

    /**
     * calculateImageResolution returns only 0 or one of the four buckets, so the default branch is
     * reached only when the longer app side is under 800; the result then carries resolution 0.
     */
    public static @NonNull SuitableImage getSuitableImage(@NonNull Campaign campaign, @NonNull QUALITY quality){
        final SuitableImage suitableImage;
        int resolution = calculateImageResolution(MRGSDevice.getInstance(), quality);
        switch (resolution) {
            case IMAGE_RESOLUTION_800:
                suitableImage = new SuitableImage(campaign.getImageUrl800(), campaign.getImageFileHash800(), resolution);
                break;
            case IMAGE_RESOLUTION_1200:
                suitableImage = new SuitableImage(campaign.getImageUrl1200(), campaign.getImageFileHash1200(), resolution);
                break;
            case IMAGE_RESOLUTION_1920:
                suitableImage = new SuitableImage(campaign.getImageUrl1920(), campaign.getImageFileHash1920(), resolution);
                break;
            case IMAGE_RESOLUTION_2400:
                suitableImage = new SuitableImage(campaign.getImageUrl2400(), campaign.getImageFileHash2400(), resolution);
                break;
            default:
                suitableImage = null;
        }
        // Unknown resolution falls back to the campaign's default image
        SuitableImage result = (suitableImage != null) ? suitableImage : new SuitableImage(campaign.getImageUrl(), campaign.getImageHash(), resolution);
        MRGSLog.vp(TAG + "getSuitableImagePath for resolution: " + resolution + " file: " + result.url + " hash: " + result.hash);
        return result;
    }

    /**
     * The header width follows the HIGH bucket, so it is 0 in an app whose longer side is under
     * 800 px.
     */
    public static int getTitleImageWidth(){
        return calculateImageResolution(MRGSDevice.getInstance(), QUALITY.HIGH);
    }

    /**
     * Strips the query and fragment before taking the last path part. A name without a dot gets
     * .mp4, so a url ending in clip?t=3 becomes clip.mp4 in the campaign folder. Null when the
     * campaign has no video url.
     */
    public static @Nullable File getVideoFile(@NonNull Campaign campaign, @NonNull File cacheDir) {
        if (MRGSStringUtils.isEmpty(campaign.getVideoUrl())) {
            return null;
        }
        String[] pathParts = campaign.getVideoUrl().split("[?#]")[0].split("/");
        String name = pathParts[pathParts.length - 1];
        return new File(new File(cacheDir, campaign.getId()), name.contains(".") ? name : name + ".mp4");
    }

    /**
     * The side file holding the MD5 of the downloaded video, written once the download is checked.
     */
    public static @Nullable File getVideoMd5File(@NonNull Campaign campaign, @NonNull File cacheDir) {
        // Null exactly when getVideoFile is null; otherwise it is the video's own path with .md5
        // added.
        File video = getVideoFile(campaign, cacheDir);
        return video == null ? null : new File(video.getPath() + ".md5");
    }

    /**
     * Uses the same test as getImageName, so a campaign is valid only when its bucket for this
     * device and quality has a url.
     */
    public static boolean isValid(@NonNull Campaign campaign, @NonNull QUALITY quality) {
        return !MRGSStringUtils.isEmpty(getImageName(campaign, quality));
    }
}
