/*
 * Wraps the advertising module's bitmap loader for the showcase. with() fills a loading task with
 * the file path, target size and slide position. load() adapts the loader's callbacks to
 * BitmapLoaderListener and starts it on the given executor, and cancel() stops a started loader. A
 * file that cannot be opened is reported at once through onLoadComplete with a null bitmap, and no
 * loader is started.
 */
package games.my.mrgs.showcase.internal.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.advertising.internal.data.MRGSAdvertisingBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.Executor;

/**
 * Decodes a slide's image file in the background, scaled toward the slide's size.
 */
public class BitmapLoaderUtils {

    public interface BitmapLoaderListener {
        void onLoadComplete(@Nullable Bitmap bitmap, String path, int position, @NonNull String info);

        void onLoadProgress(int index, int progress);
    }

    @NonNull
    public static BitmapLoaderTask with(@NonNull File file, int width, int height, int position) {
        return new BitmapLoaderTask(file, width, height, position);
    }

    public static class BitmapLoaderTask {
        private final MRGSAdvertisingBitmapLoader.MRGSAdvertisingBitmapLoadingTask task =
                new MRGSAdvertisingBitmapLoader.MRGSAdvertisingBitmapLoadingTask();
        private MRGSAdvertisingBitmapLoader loader;

        BitmapLoaderTask(@NonNull File file, int width, int height, int position) {
            task.filePath = file.getAbsolutePath();
            task.width = width;
            task.height = height;
            task.position = position;
        }

        public void load(@NonNull Executor executor, @NonNull BitmapLoaderListener listener) {
            task.listener = new MRGSAdvertisingBitmapLoader.MRGSAdvertisingBitmapLoaderListener() {
                @Override
                public void onLoadProgress(int progress, int position) {
                    // The loader reports (progress, position), but the listener takes them the
                    // other way round, as (index, progress).
                    listener.onLoadProgress(position, progress);
                }

                @Override
                public void onLoadComplete(int position, String path, Bitmap bmp, String error) {
                    // A null error becomes an empty string, which keeps the listener's info
                    // non-null; an empty info therefore means no error message.
                    listener.onLoadComplete(bmp, path, position, error == null ? "" : error);
                }
            };
            try {
                // The stream is opened on the caller's thread, so a missing file is caught before
                // any background work starts.
                task.fileStream = new FileInputStream(task.filePath);
            } catch (FileNotFoundException e) {
                listener.onLoadComplete(null, task.filePath, task.position, "no file at path: " + task.filePath);
                return;
            }
            // loader is assigned only after the file opened, so it stays null on the early return,
            // and cancel() does nothing then.
            loader = new MRGSAdvertisingBitmapLoader(task);
            loader.executeOnExecutor(executor);
        }

        public void cancel(boolean mayInterruptIfRunning) {
            if (loader != null) {
                loader.cancel(mayInterruptIfRunning);
            }
        }
    }
}
