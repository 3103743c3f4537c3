package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/** A log upload request: the app, the device and the log lines. Serialized by LogRequestDtoSerializer. */
public final class LogRequestDto {
    public static final LogRequestDtoCompanion Companion = new LogRequestDtoCompanion();
    /** Serializers of the fields that are not plain DTOs; only logs (index 2) needs one. */
    public static final Lazy[] $childSerializers = {null, null,
            LazyKt.lazy(() -> BuiltinSerializersKt.ListSerializer(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE)))};

    public final AppInfoDto app;
    public final DeviceInfoDto device;
    public final List logs;

    /** seenMask has one bit per field read (1 app, 2 device, 4 logs); all three are required. */
    public LogRequestDto(int seenMask, AppInfoDto app, DeviceInfoDto device, List logs) {
        if ((seenMask & 7) != 7) {
            throw new MissingFieldException("app, device and logs are required", LogRequestDtoSerializer.descriptor.getSerialName());
        }
        this.app = app;
        this.device = device;
        this.logs = logs;
    }
}
