/*
 * Keeps named byte blobs as files in a cache subdirectory, doing all disk work on Dispatchers.IO.
 * Writing null or empty bytes deletes the file, so a later read returns null.
 */
package app.cache

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object StateCache {
    private val lock = Any()

    private fun getStateDirectory(): File {
        val context = AppContextHolder.INSTANCE.context
        val stateDir = File(context.cacheDir, "what-state-cache")

        // The outer check skips the lock once the directory exists, and the inner check keeps a
        // second waiting thread from repeating mkdirs.
        if (!stateDir.exists()) {
            synchronized(lock) {
                if (!stateDir.exists()) {
                    stateDir.mkdirs()
                }
            }
        }

        return stateDir
    }

    /**
     * Read state bytes from file
     */
    suspend fun readState(name: String): ByteArray? =
        withContext(Dispatchers.IO) {
            // A missing file and any exception from resolving the directory or reading both give
            // null.
            runCatching {
                val file = File(getStateDirectory(), name)
                if (file.exists()) {
                    file.readBytes()
                } else {
                    null
                }
            }.getOrNull()
        }
    

    /**
     * Write state bytes to file
     */
    suspend fun writeState(bytes: ByteArray?, name: String) {
        withContext(Dispatchers.IO) {
            runCatching {
                val file = File(getStateDirectory(), name)
                if (bytes == null || bytes.isEmpty()) {
                    if (file.exists()) {
                        file.delete()
                    }
                    return@runCatching
                }

                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
            }
        }
    }
}
