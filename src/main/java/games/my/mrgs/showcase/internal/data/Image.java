/*
 * Pairs a decoded bitmap with the quality it was loaded at, or stands for the placeholder shown
 * while nothing is loaded.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.showcase.internal.utils.AdsUtils;

public class Image {

    /**
     * A single shared placeholder whose bitmap and quality are both null. Callers can recognise it
     * by the null bitmap.
     */
    private final static Image DEFAULT_IMAGE = new Image(null, null);
    @Nullable
    public final Bitmap bitmap;
    @Nullable
    public final AdsUtils.QUALITY quality;

    private Image(@Nullable Bitmap bitmap, @Nullable AdsUtils.QUALITY quality) {
        this.bitmap = bitmap;
        this.quality = quality;
    }

    @NonNull
    public static Image defaultImage() {
        return DEFAULT_IMAGE;
    }

    @NonNull
    public static Image newImage(@NonNull Bitmap bitmap, @NonNull AdsUtils.QUALITY quality) {
        return new Image(bitmap, quality);
    }
}
