/*
 * Carries a play schedule, decoded from JSON by kotlinx.serialization and passed to Expo as a
 * KeyedModel.
 */
package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Field as FieldKey
import expo.modules.kotlin.records.Record as KeyedModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName repeats its FieldKey key, so JSON and Expo use the same snake_case names.
 */
@Serializable
data class PlaySchedule (
    @FieldKey
    val schedule: List<Schedule>,
    @FieldKey
    val weather: String,
    @SerialName("hide_weather")
    @FieldKey(key = "hide_weather")
    val hideWeather: Boolean?,
    @SerialName("activity_status")
    @FieldKey(key = "activity_status")
    val activityStatus: String?
) : KeyedModel
