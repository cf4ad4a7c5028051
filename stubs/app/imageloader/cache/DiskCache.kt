// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type): a folder of cached files, one per key.
package app.imageloader.cache

import android.content.Context
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath

class DiskCache private constructor(val fileSystem: FileSystem, val directory: Path) {
    init {
        fileSystem.createDirectories(directory)
    }

    /** Where the entry for a key lies, whether it is there yet or not. */
    fun pathOf(key: String): Path = directory / key.encodeUtf8().sha256().hex()

    override fun toString() = "DiskCache($directory)"

    class DownloadBuilder(private val context: Context, private val fileSystem: FileSystem) {
        fun build() = DiskCache(fileSystem, context.cacheDir.toOkioPath() / "image_loader" / "download")
    }

    class ResultBuilder(private val context: Context, private val fileSystem: FileSystem) {
        fun build() = DiskCache(fileSystem, context.cacheDir.toOkioPath() / "image_loader" / "result")
    }
}
