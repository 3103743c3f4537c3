/*
 * Reads the process-wide lifecycle state on every call and reports it as two lower-case
 * attributes: the app's visibility and its lifecycle status. Nothing is cached, so initialize and
 * close have no work to do.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * {@link AttributeProvider} that exposes the app's process lifecycle: its visibility and its
 * lifecycle status, both as lower-case names.
 */
public final class AppLifecycleAttributes implements AttributeProvider {

    @Override
    public final Map buildLifecycleAttributes(AttributeContext context) {
        Lifecycle.State lifecycleState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        // Only RESUMED counts as foreground; STARTED, for example, yields background visibility
        // with status paused.
        AppVisibility appVisibility = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
                ? AppVisibility.FOREGROUND
                : AppVisibility.BACKGROUND;
        // States below CREATED map to UNKNOWN.
        LifecycleStatus status = lifecycleState.isAtLeast(Lifecycle.State.RESUMED) ? LifecycleStatus.RESUMED
                : lifecycleState.isAtLeast(Lifecycle.State.STARTED) ? LifecycleStatus.PAUSED
                : lifecycleState.isAtLeast(Lifecycle.State.CREATED) ? LifecycleStatus.CREATED
                : LifecycleStatus.UNKNOWN;
        Pair[] pairs = new Pair[2];
        // Locale.US keeps the keys and the lower-cased enum names identical whatever the device
        // locale is.
        Locale locale = Locale.US;
        pairs[0] = TuplesKt.to(LocaleStrings.toKey(locale, "LIFECYCLE_APP_VISIBILITY", locale),
                appVisibility.name().toLowerCase(locale));
        pairs[1] = TuplesKt.to(LocaleStrings.toKey(locale, "LIFECYCLE_STATUS", locale),
                status.name().toLowerCase(locale));
        return MapsKt.mapOf(pairs);
    }

    /**
     * No setup is needed, because the state is queried from ProcessLifecycleOwner each time
     * attributes are built.
     */
    @Override
    public final void initialize(Application application) {}

    @Override
    public final void close() {}
}
