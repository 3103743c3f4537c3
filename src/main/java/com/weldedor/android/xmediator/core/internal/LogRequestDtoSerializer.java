/*
 * Converts LogRequestDto to and from any kotlinx.serialization format as a structure of three
 * required elements: app, device and logs, in that order. The app and device elements use their
 * own DTO serializers. The logs element uses the lazily created serializer that LogRequestDto
 * keeps at index 2 of its child serializer array. Decoding records which elements appeared in a
 * bit mask, which is passed to the LogRequestDto constructor together with the values.
 */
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

public final class LogRequestDtoSerializer implements GeneratedSerializer {
    public static final LogRequestDtoSerializer INSTANCE = new LogRequestDtoSerializer();
    /**
     * Shared by serialize, deserialize and getDescriptor; the element indexes 0 to 2 declared here
     * must match the indexes used in both methods.
     */
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "com.drabenex.xmediator.core.infrastructure.dto.LogRequestDTO", INSTANCE, 3);
        // false marks each element as required rather than optional.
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
        // The logs serializer is read from the Lazy at index 2, which creates it on first use.
        Lazy[] kSerializers = LogRequestDto.$childSerializers;
        return new KSerializer[]{AppInfoSerializer.INSTANCE, DeviceInfoSerializer.INSTANCE,
                (KSerializer) kSerializers[2].getValue()};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        AppInfoDto appInfoDto;
        DeviceInfoDto deviceInfoDto;
        List list;
        int seenMask;
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        Lazy[] kSerializerArr = LogRequestDto.$childSerializers;
        // Formats that decode sequentially supply all three elements in order, so every bit is
        // set: 1|2|4 = 7.
        if (beginStructure.decodeSequentially()) {
            appInfoDto = (AppInfoDto) beginStructure.decodeSerializableElement(descriptor, 0, AppInfoSerializer.INSTANCE, null);
            deviceInfoDto = (DeviceInfoDto) beginStructure.decodeSerializableElement(descriptor, 1, DeviceInfoSerializer.INSTANCE, null);
            list = (List) beginStructure.decodeSerializableElement(descriptor, 2,
                    (DeserializationStrategy) kSerializerArr[2].getValue(), null);
            seenMask = 7;
        } else {
            appInfoDto = null;
            deviceInfoDto = null;
            list = null;
            boolean reading = true;
            seenMask = 0;
            while (reading) {
                // Otherwise elements arrive by index, in any order, until DECODE_DONE. An input
                // with only app and logs leaves seenMask at 1|4 = 5. A repeated element is decoded
                // again with the earlier value passed in, and its bit stays set.
                int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);
                if (decodeElementIndex != CompositeDecoder.DECODE_DONE) {
                    if (decodeElementIndex == 0) {
                        appInfoDto = (AppInfoDto) beginStructure.decodeSerializableElement(descriptor, 0, AppInfoSerializer.INSTANCE, appInfoDto);
                        seenMask |= 1;
                    } else if (decodeElementIndex == 1) {
                        deviceInfoDto = (DeviceInfoDto) beginStructure.decodeSerializableElement(descriptor, 1, DeviceInfoSerializer.INSTANCE, deviceInfoDto);
                        seenMask |= 2;
                    } else if (decodeElementIndex == 2) {
                        list = (List) beginStructure.decodeSerializableElement(descriptor, 2,
                                (DeserializationStrategy) kSerializerArr[2].getValue(), list);
                        seenMask |= 4;
                    } else {
                        // Any index outside 0 to 2 aborts decoding.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    reading = false;
                }
            }
        }
        beginStructure.endStructure(descriptor);
        // Elements that were not read stay null here; the mask tells the constructor which ones
        // were actually read.
        return new LogRequestDto(seenMask, appInfoDto, deviceInfoDto, list);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        // All three elements are always written, in index order.
        LogRequestDto logRequestDto = (LogRequestDto) obj;
        CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        Lazy[] kSerializerArr = LogRequestDto.$childSerializers;
        beginStructure.encodeSerializableElement(descriptor, 0, AppInfoSerializer.INSTANCE, logRequestDto.app);
        beginStructure.encodeSerializableElement(descriptor, 1, DeviceInfoSerializer.INSTANCE, logRequestDto.device);
        beginStructure.encodeSerializableElement(descriptor, 2,
                (SerializationStrategy) kSerializerArr[2].getValue(), logRequestDto.logs);
        beginStructure.endStructure(descriptor);
    }

}
