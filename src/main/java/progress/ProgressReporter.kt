/*
 * Throttles download progress and forwards it to a listener on the IO dispatcher. Each
 * reportProgress call is compared with the last reported byte count and sample time. If it passes,
 * any still-active delivery is cancelled and a new one is launched in the given scope.
 */
package progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.imageloader.request.ImageRequest
import app.imageloader.request.ProgressEvent
import app.imageloader.request.ProgressListener

class ProgressReporter(
    private val coroutineScope: CoroutineScope,
    private val progressListener: ProgressListener
) {
    private var progressJob: Job? = null
    private var lastSample: kotlin.time.TimeMark? = null
    private var lastReportedBytes: Long? = null

    fun reportProgress(
        request: ImageRequest,
        contentLength: Long,
        totalBytes: Long
    ) {
        // An unknown or zero content length gives no fraction, so nothing is reported.
        if (contentLength <= 0) return
        if (lastReportedBytes == totalBytes) return

        val sampleAgeMs = lastSample?.elapsedNow()?.inWholeMilliseconds
        val throttleMs = 300L
        // Completion always passes. Otherwise the first call passes, and later ones need 300 ms
        // since the last report: a call 120 ms after it is dropped, while one at 300 ms goes
        // through.
        val shouldReport = totalBytes >= contentLength || sampleAgeMs == null || sampleAgeMs >= throttleMs
        if (!shouldReport) return

        progressJob?.takeIf { it.isActive }?.cancel()
        lastSample = kotlin.time.TimeSource.Monotonic.markNow()
        lastReportedBytes = totalBytes

        progressJob = coroutineScope.launch(Dispatchers.IO) {
            progressListener.onProgress(
                request,
                ProgressEvent(
                    total = contentLength,
                    downloadedBytes = totalBytes
                )
            )
        }
    }
}
