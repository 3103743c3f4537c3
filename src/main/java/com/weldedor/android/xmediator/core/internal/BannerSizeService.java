package com.weldedor.android.xmediator.core.internal;

import android.content.Context;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.math.MathKt;

/**
 * Resolves the banner {@link Banner.Size} for the current device by combining display metrics
 * with the adapter-provided {@link BannerSizeProvider}.
 *
 * The adapter is asked for a height using the screen width in dp. If it does not supply a
 * height, the injected fallbackResolver is used instead.
 */
public final class BannerSizeService implements BannerSizeSource {

    public final Context context;
    public final BannerSizeProvider sizeResolver;
    public final BannerSizeSource fallbackResolver;

    public BannerSizeService(Context context, BannerSizeProvider sizeResolver, BannerSizeSource fallbackResolver) {
        this.context = context;
        this.sizeResolver = sizeResolver;
        this.fallbackResolver = fallbackResolver;
    }

    public static final String sizeResolvedMessage(Banner.Size.Adaptive size) {
        return "Adapter Banner Service will return " + size;
    }

    public static final String nullHeightMessage(Integer maxWidth) {
        return "Adapter Banner Service returned null height for maxWidth " + maxWidth + ". Using fallback resolver";
    }

    @Override
    public final Banner.Size resolveSize(Integer maxWidth) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;
        // Screen width in dp, rounded. A 1080 px wide screen at density 2.625 gives 411.4, so 411.
        int dpWidth = MathKt.roundToInt(screenWidth / density);

        // A given maxWidth sets the reported width; otherwise the full screen width in dp is used.
        int width = maxWidth != null ? maxWidth.intValue() : dpWidth;

        // The adapter always gets the full screen dp width plus maxWidth, which may be null.
        Integer height = sizeResolver.resolveHeight(context, dpWidth, maxWidth);

        if (height != null) {
            Banner.Size.Adaptive size = new Banner.Size.Adaptive(width, height, maxWidth);

            XMediatorLogger.INSTANCE.info(BannerLogTags.tag, () -> sizeResolvedMessage(size));

            return size;
        } else {
            XMediatorLogger.INSTANCE.info(BannerLogTags.tag, () -> nullHeightMessage(maxWidth));

            // On a null height the fallback decides the whole size, width included.
            return fallbackResolver.resolveSize(maxWidth);
        }
    }
}
