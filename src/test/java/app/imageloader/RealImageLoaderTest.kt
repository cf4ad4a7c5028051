/*
 * Exercises the image loader's download path, the progress throttling of ProgressReporter and the
 * equality of TransformationDecodeInterceptor under Robolectric. The download test fetches one
 * TestBackend file twice through a single loader. It checks that both calls return the same cache
 * path while the backend counts one request, then checks that a content URI and a missing file
 * fail. The progress test feeds a fixed series of counts around a 310 ms sleep and inspects which
 * of them reach the callback.
 */
package app.imageloader

import app.decode.TransformationDecodeInterceptor
import app.imageloader.request.ImageRequest
import app.imageloader.request.ProgressEvent
import app.imageloader.util.DownloadData
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import progress.ProgressReporter
import testsupport.TestBackend

@RunWith(RobolectricTestRunner::class)
class RealImageLoaderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun downloadFillsTheCacheOnceAndReportsProgress() = runBlocking {
        val backend = TestBackend.backend
        // Each byte is its index modulo 251, so the 100,000-byte body is not uniform and a
        // truncated or shifted copy fails assertArrayEquals.
        val body = ByteArray(100_000) { (it % 251).toByte() }
        backend.putFile("big.bin", body)
        val url = backend.filesBaseUrl + "big.bin"
        val progress = CopyOnWriteArrayList<ProgressEvent>()
        val loader = RealImageLoader.Builder(app).build()

        // The progress callback is the trailing lambda of ImageRequest; the cast to
        // DownloadData.Cache makes a result that is not in the cache fail with ClassCastException
        // before any assertion.
        val first = loader.executeDownload(ImageRequest(app, url) { _, event -> progress += event }).getOrThrow() as DownloadData.Cache
        assertArrayEquals(body, first.fileSystem.read(first.path) { readByteArray() })
        // Only the event with the largest downloadedBytes is checked, and both of its fields must
        // be the full 100,000.
        assertEquals(ProgressEvent(100_000, 100_000), progress.maxBy { it.downloadedBytes })

        val second = loader.executeDownload(ImageRequest(app, url)).getOrThrow() as DownloadData.Cache
        assertEquals(first.path, second.path)
        // fileRequests counts backend hits per file name; 1 shows the second call was served from
        // the cache.
        assertEquals(1, backend.fileRequests["big.bin"])

        assertTrue(loader.executeDownload(ImageRequest(app, "content://media/1")).exceptionOrNull() is IllegalArgumentException)
        assertTrue(loader.executeDownload(ImageRequest(app, backend.filesBaseUrl + "none.bin")).isFailure)
    }

    @Test
    fun progressComesAtMostEvery300MsAndNeverTwiceForOneCount() {
        val reported = CopyOnWriteArrayList<Long>()
        val request = ImageRequest(app, "https://cdn.example/a.gif")
        runBlocking {
            // The reporter gets the runBlocking scope, so any work it launches there ends before
            // runBlocking returns and the assertions run.
            val reporter = ProgressReporter(this) { _, event -> reported += event.downloadedBytes }
            reporter.reportProgress(request, 0, 10)
            reporter.reportProgress(request, 100, 10)
            reporter.reportProgress(request, 100, 20)
            reporter.reportProgress(request, 100, 100)
            reporter.reportProgress(request, 100, 100)
            // Sleeping past 300 ms opens a new window, so 150 is expected through and 160, sent
            // straight after it, is expected to be dropped.
            Thread.sleep(310)
            reporter.reportProgress(request, 200, 150)
            reporter.reportProgress(request, 200, 160)
        }
        // 20 comes within 300 ms of 10 and must be dropped, and 100 must arrive exactly once
        // although it is reported twice.
        assertFalse(20L in reported || 160L in reported)
        assertEquals(1, reported.count { it == 100L })
        assertTrue(150L in reported)
    }

    @Test
    fun transformationInterceptorsAreAllEqual() {
        val interceptor = TransformationDecodeInterceptor()
        // Two separate instances must compare and hash equal, yet not equal an unrelated object;
        // sortWeight is expected to be 90.
        assertEquals(interceptor, TransformationDecodeInterceptor())
        assertEquals(interceptor.hashCode(), TransformationDecodeInterceptor().hashCode())
        assertNotEquals(interceptor, Any())
        assertEquals(90, interceptor.sortWeight)
    }
}
