// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type): the in-memory cache of loaded values.
package app.imageloader.cache

import android.app.ActivityManager
import android.content.Context
import android.util.LruCache

class MemoryCache private constructor(maxSize: Int) {
    private val cache = LruCache<String, Any>(maxSize)

    fun clear() = cache.evictAll()

    override fun toString() = "MemoryCache(maxSize=${cache.maxSize()})"

    class Builder(private val context: Context) {
        /** An entry counts one; a fifth of the app's memory class in entries, as a rough share. */
        fun build(): MemoryCache {
            val memoryClass = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.memoryClass ?: 64
            return MemoryCache(maxOf(1, memoryClass / 5))
        }
    }
}
