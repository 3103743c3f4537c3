/*
 * Declares the serializable app and device records of a log request, and serializer objects that
 * pass every call to the generated serializers of those records.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AppInfoDto(val appKey: String, val bundleId: String, val sdkVersion: String)

@Serializable
data class DeviceInfoDto(val os: String, val osVersion: String, val model: String)

object AppInfoSerializer : KSerializer<AppInfoDto> by AppInfoDto.serializer()

object DeviceInfoSerializer : KSerializer<DeviceInfoDto> by DeviceInfoDto.serializer()
