/*
 * Describes a content manifest that kotlinx.serialization can decode and that Expo can pass across
 * the module bridge, with each snake_case key declared for both.
 */
package com.lorlevex.picaaland.lib.data

import expo.modules.kotlin.records.Record as DataModel
import expo.modules.kotlin.records.Field as FieldKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only manifestVersion and name have defaults and may be missing. Under default Json settings,
 * version and publishInfo must be present even though they may be null.
 */
@Serializable
data class Manifest(
  @FieldKey(key = "manifest_version") @SerialName("manifest_version") val manifestVersion: Int? = null,
  @FieldKey(key = "name") val name: String? = null,
  @FieldKey(key = "version") val version: String?,
  @FieldKey(key = "sku_id") @SerialName("sku_id") val skuId: String,
  @FieldKey(key = "cover_image") @SerialName("cover_image") val coverImage: String,
  @FieldKey(key = "preview_video") @SerialName("preview_video") val previewVideo: String,
  @FieldKey(key = "base_url") @SerialName("base_url") val baseUrl: String,
  @FieldKey(key = "video_map") @SerialName("video_map") val videoMap: Map<String, VideoGroup>,
  @FieldKey(key = "publish_info") @SerialName("publish_info") val publishInfo: PublishInfo?,
  @FieldKey(key = "video_info_map") @SerialName("video_info_map") val videoInfoMap: Map<String, VideoInfo>
) : DataModel
