// Stand-in for the image-loader library's HTTP fetcher: downloads an http(s) URI with
// HttpURLConnection into the loader's download cache, reporting progress as the body is read.
package fetch

import app.imageloader.RealImageLoader
import app.imageloader.request.ImageRequest
import app.imageloader.request.RequestContext
import app.imageloader.source.FileDataSource
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.coroutineScope
import okio.Path
import okio.buffer
import okio.source
import progress.ProgressReporter

class HurlHttpUriFetcher(
    private val loader: RealImageLoader,
    private val request: ImageRequest,
) : Fetcher {
    override suspend fun fetch(): Result<FetchResult> = runCatching {
        val cache = loader.downloadCache
        val path = cache.pathOf(request.uri)
        if (!cache.fileSystem.exists(path)) download(path)
        FetchResult(FileDataSource(path))
    }

    private suspend fun download(path: Path) = coroutineScope {
        val fileSystem = loader.downloadCache.fileSystem
        val connection = URL(request.uri).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code for ${request.uri}")
            val contentLength = connection.contentLengthLong
            val reporter = request.progressListener?.let { ProgressReporter(this, it) }
            val temp = path.parent!! / "${path.name}.tmp"
            fileSystem.write(temp) {
                connection.inputStream.source().buffer().use { body ->
                    var total = 0L
                    while (true) {
                        val read = body.read(buffer, 8192)
                        if (read == -1L) break
                        emitCompleteSegments()
                        total += read
                        reporter?.reportProgress(request, contentLength, total)
                    }
                }
            }
            fileSystem.atomicMove(temp, path)
        } finally {
            connection.disconnect()
        }
    }

    class Factory : Fetcher.Factory {
        override fun create(requestContext: RequestContext): HurlHttpUriFetcher? {
            val scheme = requestContext.request.uri.substringBefore(':', "").lowercase()
            return if (scheme == "http" || scheme == "https") {
                HurlHttpUriFetcher(requestContext.loader, requestContext.request)
            } else null
        }
    }
}
