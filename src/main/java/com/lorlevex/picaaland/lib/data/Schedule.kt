/*
 * Holds one schedule entry that kotlinx.serialization reads from snake_case JSON and Expo modules
 * can pass as a record with the same keys.
 */
package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Record as DataModel
import expo.modules.kotlin.records.Field as FieldKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.BooleanAsIntSerializer

/**
 * isRandom and nextable use BooleanAsIntSerializer, but hideWeather uses the default Boolean form.
 * Only nextable has a default, so it may be absent. hideWeather and activityStatus accept null
 * but, lacking defaults, still need their keys present.
 */
@Serializable
data class Schedule(
        @SerialName("start_time") @FieldKey(key = "start_time") val startTime: String,
        @SerialName("end_time") @FieldKey(key = "end_time") val endTime: String,
        @Serializable(with = BooleanAsIntSerializer::class) @SerialName("is_random") @FieldKey(key = "is_random") val isRandom: Boolean,
        @Serializable(with = BooleanAsIntSerializer::class) @FieldKey val nextable: Boolean? = null,
        @SerialName("candidate_video_list") @FieldKey(key = "candidate_video_list") val candidateVideoList: List<String>,
        @SerialName("hide_weather") @FieldKey(key = "hide_weather") val hideWeather: Boolean?,
        @SerialName("activity_status") @FieldKey(key = "activity_status") val activityStatus: String?,
) : DataModel
