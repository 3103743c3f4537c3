/*
 * Turns campaigns into FileLoader jobs and runs each batch as a LoadingTask on AsyncTask's thread
 * pool. preLoadContent fetches the low-quality images of a whole roller and wraps the listener so
 * that the preloading flag clears on success or failure. loadImage and loadVideo start one-job
 * tasks reported to the same listener under the campaign id. exists checks the disk for the same
 * low-quality files that preLoadContent fetches.
 */
package games.my.mrgs.showcase.internal.data;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.showcase.internal.utils.AdsUtils;
import games.my.mrgs.showcase.internal.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads a roller's files: the low-quality images of all its campaigns up front (reported under
 * the roller id), then single images and videos on demand (reported under the campaign id).
 */
public class CampaignLoader {

    public interface CampaignLoaderListener extends FileLoader.FileLoadingDelegate {
        @Override
        void onContentLoaded(@NonNull String id);

        @Override
        void onContentLoadingFailed(@NonNull String id, @NonNull FileLoader.LoadingStatus status);
    }

    @NonNull
    private final CampaignLoaderListener listener;
    /**
     * volatile, so a write made from a task callback is seen by whatever thread calls
     * isContentAvailable.
     */
    private volatile boolean preloading;

    public CampaignLoader(@NonNull CampaignLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * True while no preload runs.
     */
    public boolean isContentAvailable() {
        // Also true before any preload has started.
        return !preloading;
    }

    /**
     * Whether the low-quality image of every campaign is on disk.
     */
    public boolean exists(@NonNull RollerAds rollerAds, @NonNull File cacheDir) {
        // An empty campaign list gives true, and a campaign whose image path resolves to null
        // counts as missing.
        for (Campaign campaign : rollerAds.getCampaigns()) {
            File image = AdsUtils.getImageFile(campaign, cacheDir, AdsUtils.QUALITY.LOW);
            if (image == null || !image.exists()) {
                return false;
            }
        }
        return true;
    }

    public void preLoadContent(@NonNull RollerAds rollerAds, @NonNull File cacheDir) {
        List<FileLoader.Job> jobs = new ArrayList<>();
        for (Campaign campaign : rollerAds.getCampaigns()) {
            FileLoader.Job job = imageJob(campaign, cacheDir, AdsUtils.QUALITY.LOW);
            // A campaign with no usable low-quality image gets no job. The preload can then finish
            // while exists still returns false.
            if (job != null) {
                jobs.add(job);
            }
        }
        // Set only after the jobs are built and just before the task starts, so isContentAvailable
        // turns false exactly when a preload is running.
        preloading = true;
        // The task reports under the roller id. The wrapper clears the flag before forwarding
        // either outcome.
        start(new FileLoader.LoadingTask(rollerAds.getId(), jobs, new CampaignLoaderListener() {
            @Override
            public void onContentLoaded(@NonNull String id) {
                preloading = false;
                listener.onContentLoaded(id);
            }

            @Override
            public void onContentLoadingFailed(@NonNull String id, @NonNull FileLoader.LoadingStatus status) {
                preloading = false;
                listener.onContentLoadingFailed(id, status);
            }
        }));
    }

    public void removeContent(@NonNull Campaign campaign, @NonNull File cacheDir) {
        // Deletes the campaign's whole folder, so every quality of its images goes, not just one
        // file.
        FileUtils.deleteDirectory(new File(AdsUtils.getCampaignFolder(campaign, cacheDir)));
    }

    public void loadImage(@NonNull Campaign campaign, @NonNull File cacheDir, @NonNull AdsUtils.QUALITY quality) {
        FileLoader.Job job = imageJob(campaign, cacheDir, quality);
        // With no job, no task starts and the listener is never called for this request.
        if (job != null) {
            start(new FileLoader.LoadingTask(campaign.getId(), Collections.singletonList(job), listener));
        }
    }

    /**
     * Null when the campaign has no video.
     */
    @Nullable
    public FileLoader.LoadingTask loadVideo(@NonNull Campaign campaign, @NonNull File cacheDir) {
        File video = AdsUtils.getVideoFile(campaign, cacheDir);
        if (video == null) {
            return null;
        }
        // Unlike image jobs, this job passes null in the third argument and an MD5 file path in
        // the fourth.
        FileLoader.Job job = new FileLoader.Job(campaign.getVideoUrl(), video, null, AdsUtils.getVideoMd5File(campaign, cacheDir));
        return start(new FileLoader.LoadingTask(campaign.getId(), Collections.singletonList(job), listener));
    }

    @Nullable
    private static FileLoader.Job imageJob(@NonNull Campaign campaign, @NonNull File cacheDir, @NonNull AdsUtils.QUALITY quality) {
        File file = AdsUtils.getImageFile(campaign, cacheDir, quality);
        SuitableImage image = AdsUtils.getSuitableImage(campaign, quality);
        // Null when the target file cannot be resolved or the chosen image has no URL.
        return file == null || image.url == null ? null : new FileLoader.Job(image.url, file, image.hash, null);
    }

    @NonNull
    private static FileLoader.LoadingTask start(@NonNull FileLoader.LoadingTask task) {
        // THREAD_POOL_EXECUTOR lets several loads run at once instead of queuing them one after
        // another on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
