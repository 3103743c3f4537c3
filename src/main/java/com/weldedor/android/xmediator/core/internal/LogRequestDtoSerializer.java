package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.Lazy;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/**
 * Serializer for LogRequestDto with three required fields at fixed indices: 0 app, 1 device, 2
 * logs.
 */
public final class LogRequestDtoSerializer implements GeneratedSerializer {
    public static final LogRequestDtoSerializer INSTANCE = new LogRequestDtoSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The order of the addElement calls fixes the indices used below; false marks each element
        // as not optional.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "com.drabenex.xmediator.core.infrastructure.dto.LogRequestDTO", INSTANCE, 3);
        serialDescriptor.addElement("app", false);
        serialDescriptor.addElement("device", false);
        serialDescriptor.addElement("logs", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        // Only the logs serializer comes from the lazily built table in LogRequestDto, at index 2.
        Lazy[] kSerializers = LogRequestDto.$childSerializers;
        return new KSerializer[]{AppInfoSerializer.INSTANCE, DeviceInfoSerializer.INSTANCE,
                (KSerializer) kSerializers[2].getValue()};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        AppInfoDto appInfoDto;
        DeviceInfoDto deviceInfoDto;
        List list;
        int i;
        PluginGeneratedSerialDescriptor descriptor2 = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor2);
        Lazy[] kSerializerArr = LogRequestDto.$childSerializers;
        AppInfoDto appInfoDto2 = null;
        // A sequential decoder yields every element in index order, so each is read once without
        // asking for an index.
        if (beginStructure.decodeSequentially()) {
            appInfoDto = (AppInfoDto) beginStructure.decodeSerializableElement(descriptor2, 0, AppInfoSerializer.INSTANCE, null);
            deviceInfoDto = (DeviceInfoDto) beginStructure.decodeSerializableElement(descriptor2, 1, DeviceInfoSerializer.INSTANCE, null);
            list = (List) beginStructure.decodeSerializableElement(descriptor2, 2,
                    (DeserializationStrategy) kSerializerArr[2].getValue(), null);
            // Bitmask with all three bits set, since sequential decoding reads every field.
            i = 7;
        } else {
            deviceInfoDto = null;
            list = null;
            boolean z = true;
            // Bitmask of fields seen: 1 app, 2 device, 4 logs. A payload with only app and logs
            // gives 5. The mask is passed to LogRequestDto along with the values.
            int i2 = 0;
            while (z) {
                // -1 is DECODE_DONE and ends the loop.
                int decodeElementIndex = beginStructure.decodeElementIndex(descriptor2);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        // A repeated field is decoded again with its earlier value passed in.
                        appInfoDto2 = (AppInfoDto) beginStructure.decodeSerializableElement(descriptor2, 0, AppInfoSerializer.INSTANCE, appInfoDto2);
                        i2 |= 1;
                    } else if (decodeElementIndex == 1) {
                        deviceInfoDto = (DeviceInfoDto) beginStructure.decodeSerializableElement(descriptor2, 1, DeviceInfoSerializer.INSTANCE, deviceInfoDto);
                        i2 |= 2;
                    } else if (decodeElementIndex == 2) {
                        list = (List) beginStructure.decodeSerializableElement(descriptor2, 2,
                                (DeserializationStrategy) kSerializerArr[2].getValue(), list);
                        i2 |= 4;
                    } else {
                        // Any index outside 0..2 is rejected rather than skipped.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    z = false;
                }
            }
            appInfoDto = appInfoDto2;
            i = i2;
        }
        beginStructure.endStructure(descriptor2);
        return new LogRequestDto(i, appInfoDto, deviceInfoDto, list);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        LogRequestDto logRequestDto = (LogRequestDto) obj;
        PluginGeneratedSerialDescriptor descriptor2 = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(descriptor2);
        Lazy[] kSerializerArr = LogRequestDto.$childSerializers;
        // All three fields are always written, in index order.
        beginStructure.encodeSerializableElement(descriptor2, 0, AppInfoSerializer.INSTANCE, logRequestDto.app);
        beginStructure.encodeSerializableElement(descriptor2, 1, DeviceInfoSerializer.INSTANCE, logRequestDto.device);
        beginStructure.encodeSerializableElement(descriptor2, 2,
                (SerializationStrategy) kSerializerArr[2].getValue(), logRequestDto.logs);
        beginStructure.endStructure(descriptor2);
    }

}
