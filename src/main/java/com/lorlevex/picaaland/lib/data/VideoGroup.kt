/*
 * Describes one group of videos: a standby video, a list of click videos, a timing type, and
 * optional platform, lighting, weather and weekday fields. The same class can be read through
 * kotlinx serialization and as an Expo record.
 */
package com.lorlevex.picaaland.lib.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import expo.modules.kotlin.records.Field as MapKey
import expo.modules.kotlin.records.Record as Mappable
import serializers.BooleanAsIntSerializer

/**
 * Each snake_case SerialName is repeated as the MapKey key, so JSON and Expo maps use the same
 * field names. Clickable and isRandom are decoded through BooleanAsIntSerializer rather than as
 * plain booleans.
 */
@Serializable
data class VideoGroup(
    @Serializable(BooleanAsIntSerializer::class)
    @MapKey
    val clickable: Boolean,
    @SerialName("is_random") @Serializable(BooleanAsIntSerializer::class) @MapKey(key = "is_random") val isRandom: Boolean,
    @SerialName("stand_by_video") @MapKey(key = "stand_by_video") val standByVideo: String,
    @SerialName("click_video_list") @MapKey(key = "click_video_list") val clickVideoList: List<String>,
    // 定时类型
    @SerialName("timing_type") @MapKey(key = "timing_type") val timingType: TimingType,
    // 分组支持的平台
    @SerialName("platform_support") @MapKey(key = "platform_support") val platformSupport: List<String>?,

    @MapKey
    val lighting: String?,
    @MapKey
    val weather: String?,
    @SerialName("day_of_week")
    @MapKey(key = "day_of_week")
    val dayOfWeek: String?
) : Mappable {
}
