/*
 * Describes one video entry, with its file names, description and cover image, as a class that
 * serves both kotlinx serialization and the Expo module record.
 */
package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Record as DataModel
import expo.modules.kotlin.records.Field as FieldKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each snake_case property uses the same key in SerialName and FieldKey, so JSON and the Expo
 * record share one name.
 */
@Serializable
data class VideoInfo(
    @FieldKey val file: String,
    @SerialName("v_file") @FieldKey(key = "v_file") val vFile: String,
    @SerialName("share_file") @FieldKey(key = "share_file") val shareFile: String,
    @FieldKey val description: String,
    @SerialName("action_name") @FieldKey(key = "action_name") val actionName: String?,
    @SerialName("cover_image") @FieldKey(key = "cover_image") val coverImage: String,
    @SerialName("highlight_type") @FieldKey(key = "highlight_type") val highlightType: Int?,
    @SerialName("andr_wp_file") @FieldKey(key = "andr_wp_file") val andrWpFile: String,
    @SerialName("ios_widget") @FieldKey(key = "ios_widget") val iosWidget: String,
    @SerialName("1to1_filename") @FieldKey(key = "1to1_filename") val oneToOneFilename: String?,
    @SerialName("ios_wp_lp") @FieldKey(key = "ios_wp_lp") val iosWpLp: List<String>,
) : DataModel
