/*
 * Supplies showcase campaign content to a view by position, serving cached image bitmaps and
 * verified video files and starting loads for whatever is missing. getImage and getVideo return at
 * once with whatever is ready and queue the rest: bitmaps are decoded from the cache directory on
 * a three-thread pool, and network downloads go through CampaignLoader. Results arrive through the
 * loader callbacks, which fill the in-memory caches, drop finished task entries and tell the
 * SourceUpdateListener to redraw, show progress or remove a failed campaign. Positions index the
 * slider's campaign list, which shrinks when a campaign fails, and onStop cancels all pending
 * tasks.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.collection.SparseArrayCompat;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.utils.AdsUtils;
import games.my.mrgs.showcase.internal.utils.BitmapLoaderUtils;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DataSource implements BitmapLoaderUtils.BitmapLoaderListener, CampaignLoader.CampaignLoaderListener {

    private static final String TAG = "DataSource";
    /**
     * Cap on tracked video downloads. Once this count is reached, a new request first tries to
     * evict the task farthest from the requested position.
     */
    private static final int MAX_LOADING_VIDEOS = 5;
    /**
     * A download on its last job that has reached at least this percent is left running instead of
     * being evicted.
     */
    private static final int MAX_DOWNLOAD_PERCENT = 80;
    private final RollerAds slider;
    private final File cacheDir;
    private final CampaignLoader campaignLoader;
    private final Executor executor;
    /**
     * Pending storage decodes, keyed by absolute file path, so the same file is not decoded twice
     * at once. An entry is removed when its load completes.
     */
    private final HashMap<String, BitmapLoaderUtils.BitmapLoaderTask> bitmapTasks;
    /**
     * Running video downloads, keyed by campaign position.
     */
    private final HashMap<Integer, FileLoader.LoadingTask> videoTasks;
    /**
     * Decoded bitmaps, keyed by absolute path. Each entry counts as size one by default, so this
     * holds at most 10 bitmaps and evicts the least recently used.
     */
    private final LruCache images;
    /**
     * Last reported progress for each index.
     */
    private final SparseArrayCompat<Integer> _status;
    /**
     * Video files that have already passed the hash check, keyed by campaign id, so the md5 check
     * runs once per file.
     */
    private final Map<String, File> videos;
    @Nullable
    private SourceUpdateListener _listener;

    public DataSource(RollerAds slider, File cacheDir) {
        executor = Executors.newFixedThreadPool(3);
        bitmapTasks = new HashMap<>();
        videoTasks = new HashMap<>();
        images = new LruCache(10);
        videos = new HashMap<>();
        campaignLoader = new CampaignLoader(this);
        this.slider = slider;
        this.cacheDir = cacheDir;

        // Sized to the initial campaign count, though it still grows if more indexes report
        // progress.
        _status = new SparseArrayCompat<>(slider.getCampaignsSize());
    }

    public int getSize() {
        return slider.getCampaignsSize();
    }

    /**
     * A campaign counts as video when its video URL is non-empty, and as image otherwise.
     */
    public ContentType getContentType(int position) {
        String videoUrl = slider.getCampaigns().get(position).getVideoUrl();
        if (MRGSStringUtils.isNotEmpty(videoUrl)) {
            return ContentType.VIDEO;
        } else {
            return ContentType.IMAGE;
        }
    }

    public void setDelegate(@Nullable SourceUpdateListener listener) {
        _listener = listener;
    }

    public void onStart() {
    }

    /**
     * Gets image that was loaded or tries to load it (just return default image right now).
     *
     * @param windowWidth  Width of window that shows image beautify.
     * @param windowHeight Height of window that shows image beautify.
     * @param position     Position of the campaign to load.
     * @return See {@link Image}. If there is no any image yet then returns Default image.
     * If successfully loaded to memory - returns image object with bitmap.
     */
    @NonNull
    public Image getImage(int windowWidth, int windowHeight, int position) {
        List<Campaign> campaigns = slider.getCampaigns();
        // Positions can fall out of range after failed campaigns are removed from the slider. They
        // get the placeholder.
        if (position >= campaigns.size()) {
            MRGSLog.vp(TAG + " trying to get bitmap at position: " + position + " but has only: " + campaigns.size());
            return Image.defaultImage();
        }

        Campaign campaign = campaigns.get(position);

        // The high-quality file is preferred. If it is on disk but not in memory, a decode starts,
        // and meanwhile the cached low bitmap is returned, or the placeholder if there is none.
        File highImageFile = AdsUtils.getImageFile(campaign, cacheDir, AdsUtils.QUALITY.HIGH);
        if (highImageFile != null && highImageFile.exists()) {
            Bitmap bitmap = (Bitmap) images.get(highImageFile.getAbsolutePath());
            if (bitmap != null) {
                return Image.newImage(bitmap, AdsUtils.QUALITY.HIGH);
            }

            loadImageFromStorage(highImageFile, windowWidth, windowHeight, position);
            return lowQualityImage(campaign);
        }

        File lowImageFile = AdsUtils.getImageFile(campaign, cacheDir, AdsUtils.QUALITY.LOW);
        if (lowImageFile != null && lowImageFile.exists()) {

            Bitmap bitmap = (Bitmap) images.get(lowImageFile.getAbsolutePath());
            if (bitmap != null) {
                // The low bitmap is shown now while the high version is requested from the
                // network, so a later call can upgrade it.
                loadImageFromNetwork(campaign, AdsUtils.QUALITY.HIGH);
                return Image.newImage(bitmap, AdsUtils.QUALITY.LOW);
            }

            // The low file exists but has not been decoded yet, so nothing is ready to show.
            loadImageFromStorage(lowImageFile, windowWidth, windowHeight, position);
            return Image.defaultImage();
        }

        // With nothing on disk, the low-quality image is fetched first. The high one is only
        // requested once the low one is in memory.
        loadImageFromNetwork(campaign, AdsUtils.QUALITY.LOW);
        return Image.defaultImage();
    }

    @NonNull
    private Image lowQualityImage(@NonNull Campaign campaign) {
        File lowImageFile = AdsUtils.getImageFile(campaign, cacheDir, AdsUtils.QUALITY.LOW);
        if (lowImageFile != null && lowImageFile.exists()) {
            Bitmap bitmap = (Bitmap) images.get(lowImageFile.getAbsolutePath());
            if (bitmap != null) {
                return Image.newImage(bitmap, AdsUtils.QUALITY.LOW);
            }
        }

        return Image.defaultImage();
    }

    private void loadImageFromStorage(@NonNull File path, int windowWidth, int windowHeight, int position) {
        // Does nothing if a decode for this path is already running. The entry is cleared in
        // onLoadComplete, so a later call can retry.
        BitmapLoaderUtils.BitmapLoaderTask task = bitmapTasks.get(path.getAbsolutePath());
        if (task == null) {
            task = BitmapLoaderUtils.with(path, windowWidth, windowHeight, position);
            bitmapTasks.put(path.getAbsolutePath(), task);
            task.load(executor, this);
        }
    }

    public void loadImageFromNetwork(@NonNull Campaign campaign, @NonNull AdsUtils.QUALITY quality) {
        campaignLoader.loadImage(campaign, cacheDir, quality);
    }

    @Override
    public void onLoadComplete(@Nullable Bitmap bitmap, String imagePath, int position, @NonNull String removeInfo) {
        // Clearing the task first lets getImage start a new decode for this path if the bitmap is
        // later evicted or the load failed.
        bitmapTasks.remove(imagePath);

        if (bitmap != null) {
            images.put(imagePath, bitmap);
        }

        if (_listener != null) {
            if (bitmap != null) {
                _listener.onItemChanged(position);
            } else {
                // A failed decode removes the campaign, but only when a listener is set and the
                // position is still inside the list, since earlier removals may have shortened it.
                if (position < slider.getCampaignsSize()) {
                    Campaign campaign = slider.removeCampaign(position);
                    _listener.onItemFailed(campaign, removeInfo);
                }
            }
        }
    }

    /**
     * Gets video that was loaded or tries to load it (just return null right now).
     *
     * @param position Position of the campaign to load.
     * @return {@link File} of video if it was successfully loaded to storage and its hash sum matches,
     * otherwise returns null.
     * @see AdsUtils#getVideoFile(Campaign, File)
     */
    @Nullable
    public File getVideo(int position) {
        List<Campaign> campaigns = slider.getCampaigns();
        if (position >= campaigns.size()) {
            MRGSLog.d(TAG + " trying to get video at position: " + position + " but has only: " + campaigns.size());
            return null;
        }

        Campaign campaign = campaigns.get(position);

        // Files that already passed the check are returned without hashing again, as long as they
        // still exist.
        File video = videos.get(campaign.getId());
        if (video != null && video.exists()) {
            return video;
        }

        File videoFile = AdsUtils.getVideoFile(campaign, cacheDir);
        if (videoFile == null) {
            return null;
        }

        File videoHashFile = AdsUtils.getVideoMd5File(campaign, cacheDir);
        // The video is accepted only if its md5 equals the contents of the stored hash file. A
        // missing hash file, a mismatch or a read error all lead to a new download.
        if (videoFile.exists() && videoHashFile != null && videoHashFile.exists()) {
            try {
                String videoHashSum = MRGS.md5File(videoFile.getAbsolutePath());
                String referenceHashSum = MRGSStreamUtils.streamToString(new FileInputStream(videoHashFile));

                if (MRGSStringUtils.isNotEmpty(videoHashSum)
                        && MRGSStringUtils.isNotEmpty(referenceHashSum)
                        && videoHashSum.equals(referenceHashSum)) {

                    videos.put(campaign.getId(), videoFile);

                    return videoFile;
                }
            } catch (IOException e) {
                MRGSLog.d(TAG + " Couldn't read hash sum for video file: " + campaign.getId());
            }
        }

        loadVideoFromNetwork(position, campaign);

        return null;
    }

    private void loadVideoFromNetwork(int position, @NonNull Campaign campaign) {
        // Makes room first if the download limit is reached, then starts a download unless this
        // position already has one.
        cancelLoadingVideo(position);

        if (!videoTasks.containsKey(position)) {
            FileLoader.LoadingTask task = campaignLoader.loadVideo(campaign, cacheDir);
            // When the loader returns no task, nothing is tracked, so the next getVideo call tries
            // again.
            if (task != null) {
                videoTasks.put(position, task);
            }
        }
    }

    private void cancelLoadingVideo(int position) {
        // Example: with tasks at positions 2 to 6, a request for 8 evicts position 2, and a
        // request for 0 or 4 evicts position 6.
        if (videoTasks.size() >= MAX_LOADING_VIDEOS) {
            int farthest = 0;
            int min = Integer.MAX_VALUE;
            for (Integer key : videoTasks.keySet()) {
                if (key < min) {
                    min = key;
                }
                if (key > farthest) {
                    farthest = key;
                }
            }

            // If the request lies beyond every tracked position, the lowest one is the farthest
            // away; otherwise the highest is chosen.
            farthest = (position > farthest) ? min : farthest;

            FileLoader.LoadingTask removeTask = videoTasks.get(farthest);
            if (removeTask != null) {

                // More than one job left means the task is still early, so it is cancelled
                // outright.
                if (removeTask.getJobSize() - removeTask.getJobIndex() > 1) {
                    removeTask.cancel(false);
                    videoTasks.remove(farthest);
                } else {
                    long loaded = removeTask.getContentLoadedLength();
                    long size = removeTask.getContentLength();

                    // On its last job, a task is kept only if its size is known and at least 80
                    // percent is loaded. For example, 45 of 50 bytes is 90 percent and kept, while
                    // 30 of 50 is 60 percent and cancelled.
                    if (size <= 0 || (loaded <= 0 || (loaded * 100) / size < MAX_DOWNLOAD_PERCENT)) {
                        removeTask.cancel(false);
                        videoTasks.remove(farthest);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadProgress(int index, int progress) {
        // Progress is recorded even when no listener is set.
        _status.put(index, progress);

        if (_listener != null) {
            _listener.onProgress(index, progress);
        }
    }

    @Override
    public void onContentLoaded(@NonNull String campaignId) {
        // The position lookup only runs when a listener is set. The finished video task is then
        // released, so its slot no longer counts toward the limit.
        if (_listener != null) {
            List<Campaign> campaigns = slider.getCampaigns();
            int position = -1;
            for (int i = 0; i < slider.getCampaignsSize(); i++) {
                if (campaignId.equals(campaigns.get(i).getId())) {
                    position = i;
                    break;
                }
            }

            if (position >= 0) {
                videoTasks.remove(position);
            }

            // When the id is not found, -1 is passed as the index.
            _listener.onItemChanged(position);
        }
    }

    @Override
    public void onContentLoadingFailed(@NonNull String campaignId, @NonNull FileLoader.LoadingStatus cause) {
        MRGSLog.d(TAG + " onContentLoadingFailed campaignId: " + campaignId + ", cause: " + cause.name());
        if (_listener == null) {
            return;
        }

        // Only broken files are acted on; other causes are only logged.
        if (cause == FileLoader.LoadingStatus.BROKEN_FILE) {
            List<Campaign> campaigns = slider.getCampaigns();
            int position = -1;
            for (int i = 0; i < slider.getCampaignsSize(); i++) {
                if (campaignId.equals(campaigns.get(i).getId())) {
                    position = i;
                    break;
                }
            }

            // If a video task was tracked at that position, only that entry is dropped. Otherwise
            // the campaign is removed from the slider and reported as failed.
            if (position >= 0 && videoTasks.remove(position) == null) {
                Campaign campaign = slider.removeCampaign(position);
                _listener.onItemFailed(campaign, "couldn't load file");
            }
        }
    }

    public void onStop() {
        // Cancelling and clearing both maps lets later getImage and getVideo calls start their
        // loads from scratch.
        for (BitmapLoaderUtils.BitmapLoaderTask task : bitmapTasks.values()) {
            task.cancel(false);
        }
        bitmapTasks.clear();

        for (FileLoader.LoadingTask task : videoTasks.values()) {
            task.cancel(false);
        }
        videoTasks.clear();
    }

    public enum ContentType {
        IMAGE,
        VIDEO
    }

    /**
     * Callbacks through which loads tell the view to refresh an item, show progress or drop a
     * campaign.
     */
    interface SourceUpdateListener {

        void onItemChanged(int index);

        void onItemFailed(Campaign campaign, String reason);

        void onProgress(int index, int progress);
    }
}
