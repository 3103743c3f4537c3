/*
 * Supplies the kotlinx.serialization serializer for LogRequestDto, always the shared
 * LogRequestDtoSerializer instance.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class LogRequestDtoCompanion {
    @NotNull
    public final KSerializer serializer() {
        return LogRequestDtoSerializer.INSTANCE;
    }
}
