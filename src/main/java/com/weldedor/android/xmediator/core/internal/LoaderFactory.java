package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;

/**
 * Creates loaders whose filler logs are tagged with the loader name.
 */
public abstract class LoaderFactory {

    public static final LoaderWrapper createLoader(LoaderConfig config, LoaderName name, LoaderOptions options) {
        // Every loader gets its own DefaultLoadPolicy, and its filler messages go through
        // logWithFiller.
        return new LoaderWrapper(new DefaultLoadPolicy(), config, options, message -> logWithFiller(name, message));
    }

    /**
     * A loader named "X" logs under "X(filler)". Returns Unit to fit a Kotlin function type.
     */
    public static final Unit logWithFiller(LoaderName name, String message) {
        // Filler logs carry the loader name with a "(filler)" suffix.
        LogUtil.log(name + "(filler)", () -> logMessage(message));
        return Unit.INSTANCE;
    }

    public static final String logMessage(String message) {
        return message;
    }
}
