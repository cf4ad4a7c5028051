package com.lorlevex.picaaland.lib.data

import keyed.FieldKey
import keyed.KeyedModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each play_schedule key is kept as a plain string and maps to one PlaySchedule.
 */
@Serializable
data class Playdata(
    @SerialName("play_schedule")
    @FieldKey(key = "play_schedule")
    val playSchedule: Map<String,PlaySchedule>
) : KeyedModel
