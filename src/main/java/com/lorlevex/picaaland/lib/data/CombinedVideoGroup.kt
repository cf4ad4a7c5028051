/*
 * Models a group of videos, an optional stand-by clip plus click clips, with timing and filter
 * fields, readable through kotlinx serialization with snake_case keys and int-encoded booleans,
 * and as an Expo record. Lookups match by file name; getNext cycles stand-by then click clips, and
 * ordered gives a copy shuffled when random.
 */
package com.lorlevex.picaaland.lib.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import expo.modules.kotlin.records.Field as MapKey
import expo.modules.kotlin.records.Record as Mappable
import serializers.BooleanAsIntSerializer

@Serializable
data class CombinedVideoGroup(
    @MapKey val name: String,
    @MapKey(key = "base_url")
    @SerialName("base_url") val baseUrl: String,
    @MapKey
    @Serializable(with = BooleanAsIntSerializer::class) val clickable: Boolean,
    @MapKey(key = "is_random")
    @Serializable(with = BooleanAsIntSerializer::class)
    @SerialName("is_random") val isRandom: Boolean,
    @MapKey(key = "stand_by_video")
    @SerialName("stand_by_video") val standByVideo: VideoInfo?,
    @MapKey(key = "click_video_list")
    @SerialName("click_video_list") val clickVideoList: List<VideoInfo>,
    @MapKey(key = "timing_type")
    @SerialName("timing_type") val timingType: TimingType,
    @MapKey(key = "platform_support")
    @SerialName("platform_support") val platformSupport: List<String>?,
    @MapKey val lighting: String?,
    @MapKey val weather: String?,
    @MapKey(key = "day_of_week")
    @SerialName("day_of_week") val dayOfWeek: String?,
) : Mappable {
    /**
     * Throws if there is no stand-by clip and the click list is empty.
     */
    val firstVideo: VideoInfo
        get() = standByVideo ?: clickVideoList.first()
    
    fun getNext(current: String): VideoInfo? {
        // The stand-by slot is kept in the list even when it is null
        val list = (listOf(standByVideo) + clickVideoList)
        val currentIndex = list.indexOfFirst { it?.file == current }
        if (currentIndex == -1) {
            return null
        }
        
        val nextIndex = currentIndex + 1
        // Modulo wraps the last click clip back to the stand-by slot, so with clicks a and b and
        // no stand-by, "b" gives 3 % 3 = 0, which is null.
        return list.getOrNull(nextIndex % list.size)
    }
    
    fun getVideo(file: String): VideoInfo? {
        if (standByVideo?.file == file) {
            return standByVideo
        }
        return clickVideoList.find { it.file == file }
    }
    
    fun hasVideo(file: String): Boolean {
        return getVideo(file) != null
    }
    
    fun ordered(): CombinedVideoGroup {
        // Each call on a random group shuffles anew; this instance keeps its order.
        return this.copy(clickVideoList = if (this.isRandom) clickVideoList.shuffled() else clickVideoList)
    }
}
