/*
 * Describes one time window and its candidate video groups, serialized to and from JSON by
 * kotlinx.serialization and passed to Expo as a record. Callers check a moment with match, find
 * the group holding a file, and take a playback copy from ordered.
 */
package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.BooleanAsIntSerializer
import kotlinx.datetime.serializers.InstantIso8601Serializer as TimeSerializer
import kotlinx.datetime.Instant as Time

@Serializable
data class CombinedSchedule(
    @SerialName("start_time")
    @Serializable(with = TimeSerializer::class)
    @Field(key = "start_time")
    val startTime: Time,
    @SerialName("end_time")
    @Serializable(with = TimeSerializer::class)
    @Field(key = "end_time")
    val endTime: Time,
    @SerialName("is_random")
    @Serializable(with = BooleanAsIntSerializer::class)
    @Field(key = "is_random")
    val isRandom: Boolean,
    @Serializable(with = BooleanAsIntSerializer::class)
    @Field
    val nextable: Boolean?,
    @SerialName("candidate_video_list")
    @Field(key = "candidate_video_list")
    val candidateVideoList: List<CombinedVideoGroup>,
    @Field
    val weather: String?,
    @SerialName("hide_weather")
    @Field(key = "hide_weather")
    val hideWeather: Boolean? = null,
    @SerialName("activity_status")
    @Field(key = "activity_status")
    val activityStatus: String?,
) : Record {

    fun findVideoGroup(file: String): CombinedVideoGroup? {
        // Gives the first group whose hasVideo accepts the file, or null when none does.
        return candidateVideoList.find { it.hasVideo(file) }
    }

    fun match(at: Time): Boolean {
        // Both bounds are inclusive, so a time equal to endTime still matches.
        return at >= startTime && at <= endTime
    }

    fun ordered(): CombinedSchedule {
        // Random schedules shuffle only the order of the groups and leave each group unchanged.
        // Otherwise the group order is kept and each group is ordered itself.
        return copy(
            candidateVideoList =
                if (isRandom)
                    candidateVideoList.shuffled()
                else
                    candidateVideoList.map { it.ordered() }
        )
    }
}
