/*
 * Wraps a map of play schedules, decoded from JSON and passed to Expo as a KeyedModel.
 */
package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Field as FieldKey
import expo.modules.kotlin.records.Record as KeyedModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Map keys are plain strings, and their format is not checked.
 */
@Serializable
data class Playdata(
    @SerialName("play_schedule")
    @FieldKey(key = "play_schedule")
    val playSchedule: Map<String,PlaySchedule>
) : KeyedModel
