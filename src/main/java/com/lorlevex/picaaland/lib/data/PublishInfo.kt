/*
 * Describes publication status, time and groups as JSON-decoded data, also handed to Expo as a
 * KeyedModel.
 */
package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Field as FieldKey
import expo.modules.kotlin.records.Record as KeyedModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * publish_time stays an unparsed String, and every field is non-null.
 */
@Serializable
data class PublishInfo (
    @FieldKey
    val status: String,
    @SerialName("publish_time")
    @FieldKey(key = "publish_time")
    val publishTime: String,
    @SerialName("published_groups")
    @FieldKey(key = "published_groups")
    val publishedGroups: List<String>
) : KeyedModel
