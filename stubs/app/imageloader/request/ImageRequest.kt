// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type): what to load, and who hears of its progress.
package app.imageloader.request

import android.content.Context
import app.imageloader.RealImageLoader
import app.imageloader.util.Size

class ImageRequest(
    val context: Context,
    val uri: String,
    val progressListener: ProgressListener? = null,
)

class ImageOptions

class RequestContext(val loader: RealImageLoader, val request: ImageRequest, val size: Size)

data class ProgressEvent(val total: Long, val downloadedBytes: Long)

fun interface ProgressListener {
    fun onProgress(request: ImageRequest, event: ProgressEvent)
}
