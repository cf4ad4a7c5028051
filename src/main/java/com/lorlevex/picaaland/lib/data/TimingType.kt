/*
 * Defines the fixed set of timing categories, each holding a lowercase string value.
 */
package com.lorlevex.picaaland.lib.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TimingType(val value: String) {
    /**
     * Every SerialName here equals its constructor value, so serialized text and value always
     * match.
     */
    @SerialName("lunch")
    LUNCH("lunch"),

    @SerialName("sleep")
    SLEEP("sleep"),

    @SerialName("low_battery")
    LOW_BATTERY("low_battery"),

    @SerialName("charging")
    CHARGING("charging"),

    @SerialName("music")
    MUSIC("music"),

    @SerialName("dried")
    DRIED("dried"),

    @SerialName("normal")
    NORMAL("normal"),
}
