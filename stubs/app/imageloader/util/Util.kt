// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type): its small helpers.
package app.imageloader.util

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.util.Log
import app.imageloader.RealImageLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okio.FileSystem
import okio.Path

sealed interface DownloadData {
    class Cache(val fileSystem: FileSystem, val path: Path) : DownloadData

    class Bytes(val data: ByteArray) : DownloadData
}

data class Size(val width: Int, val height: Int) {
    companion object {
        val Empty = Size(0, 0)
    }
}

class Logger(private val tag: String = "ImageLoader") {
    fun debug(message: () -> String) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message())
    }

    fun error(throwable: Throwable?, message: String) {
        Log.e(tag, message, throwable)
    }
}

/** Empties the loader's memory cache when the system runs low on memory. */
class SystemCallbacks(private val loader: RealImageLoader) : ComponentCallbacks2 {
    fun register() = loader.context.registerComponentCallbacks(this)

    override fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) loader.memoryCache.clear()
    }

    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() = loader.memoryCache.clear()
}

fun createSystemCallbacks(loader: RealImageLoader) = SystemCallbacks(loader)

fun defaultFileSystem(): FileSystem = FileSystem.SYSTEM

fun ioCoroutineDispatcher(): CoroutineDispatcher = Dispatchers.IO

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

val Context.safeApplicationContext: Context
    get() = applicationContext ?: this
