package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Field as b_2
import expo.modules.kotlin.records.Record as c_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.BooleanAsIntSerializer
import kotlinx.datetime.serializers.InstantIso8601Serializer as TimeSerializer
import kotlinx.datetime.Instant as Time

@Serializable
data class CombinedSchedule(
    @SerialName("start_time")
    @Serializable(with = TimeSerializer::class)
    @b_2(key = "start_time")
    val startTime: Time,
    @SerialName("end_time")
    @Serializable(with = TimeSerializer::class)
    @b_2(key = "end_time")
    val endTime: Time,
    @SerialName("is_random")
    @Serializable(with = BooleanAsIntSerializer::class)
    @b_2(key = "is_random")
    val isRandom: Boolean,
    @Serializable(with = BooleanAsIntSerializer::class)
    @b_2
    val nextable: Boolean?,
    @SerialName("candidate_video_list")
    @b_2(key = "candidate_video_list")
    val candidateVideoList: List<CombinedVideoGroup>,
    @b_2
    val weather: String?,
    @SerialName("hide_weather")
    @b_2(key = "hide_weather")
    val hideWeather: Boolean? = null,
    @SerialName("activity_status")
    @b_2(key = "activity_status")
    val activityStatus: String?,
) : c_2 {

    /**
     * Returns the first group in list order that holds the file, or null if none does.
     */
    fun findVideoGroup(file: String): CombinedVideoGroup? {
        return candidateVideoList.find { it.hasVideo(file) }
    }

    /**
     * Both bounds are inclusive, so a time equal to startTime or endTime matches.
     */
    fun match(at: Time): Boolean {
        return at >= startTime && at <= endTime
    }

    /**
     * Returns a copy. Random schedules shuffle only the group order and leave each group's
     * contents untouched; fixed schedules keep the group order and order each group's contents.
     */
    fun ordered(): CombinedSchedule {
        return copy(
            candidateVideoList =
                if (isRandom)
                    candidateVideoList.shuffled()
                else
                    candidateVideoList.map { it.ordered() }
        )
    }
}
