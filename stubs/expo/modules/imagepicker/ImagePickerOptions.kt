// Stand-in for expo-image-picker's options record.
package expo.modules.imagepicker

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.io.Serializable

data class ImagePickerOptions(
    @Field val allowsEditing: Boolean = false,
    @Field val quality: Double = 1.0,
) : Record, Serializable
