package games.my.mrgs.showcase.internal.data;

import androidx.annotation.Nullable;

/**
 * The image of a campaign picked for a size bucket.
 */
public class SuitableImage {
    @Nullable
    public final String url;
    @Nullable
    public final String hash;
    public final int resolution;

    public SuitableImage(@Nullable String url, @Nullable String hash, int resolution) {
        this.url = url;
        this.hash = hash;
        this.resolution = resolution;
    }
}
