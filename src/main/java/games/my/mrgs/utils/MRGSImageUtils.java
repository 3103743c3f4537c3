package games.my.mrgs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Image file helpers: size without decoding, subsampled decoding and scaling.
 */
public final class MRGSImageUtils {

    private MRGSImageUtils() {
    }

    /**
     * The image's size, or an empty Rect when the file is missing or no image.
     */
    @NonNull
    public static Rect getBitmapSize(@NonNull String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0
                ? new Rect(0, 0, options.outWidth, options.outHeight)
                : new Rect();
    }

    /**
     * How many times the image is larger than the target on its less oversized side, so that the
     * image shrunk by it still covers the target: 2000x1000 to 500x500 gives 2. Never below 1.
     */
    public static float getScaleFactor(int width, int height, int targetWidth, int targetHeight) {
        if (targetWidth <= 0 || targetHeight <= 0) {
            return 1f;
        }
        return Math.max(1f, Math.min(width / (float) targetWidth, height / (float) targetHeight));
    }

    /**
     * Decodes the file subsampled toward the target size (width and height are the image's).
     */
    @Nullable
    public static Bitmap loadScaledBitmapFromFilePath(@NonNull String path, int width, int height, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = (int) getScaleFactor(width, height, targetWidth, targetHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    @NonNull
    public static Bitmap scaleBitmap(@NonNull Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
