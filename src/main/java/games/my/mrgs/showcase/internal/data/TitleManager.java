/*
 * Fetches one header image into the showcase cache directory through FileLoader and turns it into
 * a Bitmap lazily. loadTitleImageFile starts the background download. getTitleImage returns null
 * until the file exists, then decodes it once and keeps the result.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.utils.AdsUtils;

import java.io.File;
import java.util.Collections;

/**
 * The showcase's custom header image (remote config "showcase.imgUrl"), downloaded to the cache
 * and decoded on first use.
 */
public class TitleManager {

    @NonNull
    private final String url;
    @NonNull
    private final File file;
    @Nullable
    private Bitmap title;

    public TitleManager(@NonNull String url) {
        this.url = url;
        // The file name comes from the URL's hash code in hex, so the same URL maps to the same
        // cached file across runs.
        this.file = new File(AdsUtils.getCacheDir(MRGService.getAppContext()), "title-" + Integer.toHexString(url.hashCode()));
    }

    public void loadTitleImageFile() {
        // With no hash and no MD5 file, an existing file is skipped without a request, so a URL is
        // fetched only once.
        new FileLoader.LoadingTask("title", Collections.singletonList(new FileLoader.Job(url, file, null, null)),
                new FileLoader.FileLoadingDelegate() {
                    @Override
                    public void onContentLoaded(String id) {
                        MRGSLog.d("Showcase title image loaded");
                    }

                    @Override
                    public void onContentLoadingFailed(String id, FileLoader.LoadingStatus status) {
                        MRGSLog.d("Showcase title image failed: " + status);
                    }
                }).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Null until the image is downloaded.
     */
    @Nullable
    public synchronized Bitmap getTitleImage() {
        // Synchronized so concurrent callers decode at most once. If decodeFile returns null for
        // an unreadable file, title stays null and the next call tries again.
        if (title == null && file.exists()) {
            title = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return title;
    }
}
