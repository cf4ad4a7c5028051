package storage

import android.content.Context
import app.imageloader.RealImageLoader
import app.imageloader.request.ImageRequest
import app.imageloader.util.DownloadData
import java.io.File

/**
 * Files downloaded from their URLs, kept in the image loader's download cache, so a file once
 * downloaded is reused.
 */
class FileCache private constructor() {
    private var loader: RealImageLoader? = null

    @Synchronized
    private fun loader(context: Context): RealImageLoader =
        loader?.takeIf { it.context == context.applicationContext }
            ?: RealImageLoader.Builder(context).build().also { loader = it }

    /**
     * The downloaded file, or null when the download fails.
     */
    suspend fun fetch(context: Context, uri: String): File? {
        val data = loader(context).executeDownload(ImageRequest(context, uri)).getOrNull()
        return (data as? DownloadData.Cache)?.path?.toFile()
    }

    companion object {
        private val instance = FileCache()

        @JvmStatic
        fun get(): FileCache = instance
    }
}
