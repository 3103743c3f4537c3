/*
 * Downloads the files a campaign needs into its folder under the advertising cache and reports the
 * result to one delegate. jobs picks the files: the image suited to the app's current size, plus
 * the video for video campaigns or the zip for playables. loadContent keeps one task at a time,
 * cancelling any earlier one. The FileLoader callbacks clear the task before notifying the
 * delegate, so isContentAvailable turns true again after success or failure. exists checks the
 * same files on disk, plus the unpacked index page for playables.
 */
package games.my.mrgs.advertising.internal;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files of one campaign at a time into its cache folder (a FileLoader task; a zip
 * task for playables) and tells the delegate the outcome.
 */
public class MRGSAdvertisingLoader implements FileLoader.FileLoadingDelegate {

    public interface MRGSAdvertisingLoadingDelegate {
        void onContentLoaded();

        void onContentLoadingFailed(FileLoader.LoadingStatus status);
    }

    @NonNull
    private final MRGSAdvertisingLoadingDelegate delegate;
    /**
     * The running task, or null; read and written only under this object's lock.
     */
    private FileLoader.LoadingTask task;

    public MRGSAdvertisingLoader(@NonNull MRGSAdvertisingLoadingDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * True while no download runs.
     */
    public synchronized boolean isContentAvailable() {
        // Also true before any load and after a failed one, so files need not be on disk; exists
        // checks that.
        return task == null;
    }

    public boolean exists(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        for (FileLoader.Job job : jobs(cacheDir, campaign)) {
            if (!job.data.exists()) {
                return false;
            }
        }
        // For a playable the zip is not enough; the index page unpacked from it must exist too.
        return campaign.getType() != MRGSAdvertisingCampaign.ContentType.PLAYABLE
                || new File(MRGSAdvertisingUtils.getPlayableLocalFilePath(cacheDir, campaign)).exists();
    }

    public synchronized void loadContent(@NonNull MRGSAdvertisingCampaign campaign, @NonNull File cacheDir) {
        if (task != null) {
            // An earlier download is cancelled with interruption before the new one starts.
            task.cancel(true);
        }
        List<FileLoader.Job> jobs = jobs(cacheDir, campaign);
        task = campaign.getType() == MRGSAdvertisingCampaign.ContentType.PLAYABLE
                ? new FileLoader.ZipLoadingTask(campaign.getId(), jobs, this)
                : new FileLoader.LoadingTask(campaign.getId(), jobs, this);
        // Runs on the shared AsyncTask pool, so downloads of several loaders can run side by side.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void removeContent(@NonNull MRGSAdvertisingCampaign campaign, @NonNull File cacheDir) {
        FileUtils.deleteDirectory(MRGSAdvertisingUtils.getCampaignDir(cacheDir, campaign));
    }

    @NonNull
    private static List<FileLoader.Job> jobs(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        List<FileLoader.Job> jobs = new ArrayList<>();
        MRGSDevice device = MRGSDevice.getInstance();
        // The choice follows the app's current size, so after a resize exists may look for another
        // image than the one downloaded.
        MRGSAdvertisingCampaign.Asset image = MRGSAdvertisingUtils.getSuitableImage(campaign,
                device.getApplicationWidth(), device.getApplicationHeight());
        String imagePath = MRGSAdvertisingUtils.getImageLocalFilePath(cacheDir, campaign);
        // A static campaign always has an image after parsing; a video campaign may load without
        // one.
        if (image != null && imagePath != null) {
            jobs.add(new FileLoader.Job(image.url, new File(imagePath), image.md5));
        }
        MRGSAdvertisingCampaign.Asset video = campaign.getVideo();
        if (campaign.getType() == MRGSAdvertisingCampaign.ContentType.VIDEO && video != null) {
            jobs.add(new FileLoader.Job(video.url, new File(MRGSAdvertisingUtils.getVideoLocalFilePath(cacheDir, campaign)), video.md5));
        }
        MRGSAdvertisingCampaign.Asset playable = campaign.getPlayable();
        if (campaign.getType() == MRGSAdvertisingCampaign.ContentType.PLAYABLE && playable != null) {
            jobs.add(new FileLoader.Job(playable.url, MRGSAdvertisingUtils.getPlayableZipFile(cacheDir, campaign), playable.md5));
        }
        return jobs;
    }

    @Override
    public void onContentLoaded(String campaignId) {
        // Cleared under the lock, but the delegate is called outside it.
        synchronized (this) {
            task = null;
        }
        delegate.onContentLoaded();
    }

    @Override
    public void onContentLoadingFailed(String campaignId, FileLoader.LoadingStatus status) {
        synchronized (this) {
            task = null;
        }
        MRGSLog.d("MRGSAdvertisingLoader campaign " + campaignId + " failed: " + status);
        AdvertisingMetrics.contentLoadingError(campaignId);
        delegate.onContentLoadingFailed(status);
    }
}
