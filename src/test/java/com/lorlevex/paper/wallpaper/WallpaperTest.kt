/*
 * Drives LorlevexWallpaperService end to end under Robolectric with native graphics. Files are
 * served by TestBackend, engines are attached through attachEngine, and schedules are supplied by
 * loadSku. The playback scenarios clear the saved playing file and start the service before
 * attaching engines and loading an all-day SKU whose single group holds two GIFs. They then pump
 * the main looper until backend events show what played. Playback is read from the file field of
 * PLAY_BEGIN events and from the playing file that StateRepository saved. The last test checks the
 * center-crop bounds of WallpaperDrawable directly.
 */
package com.lorlevex.paper.wallpaper

import android.graphics.ImageDecoder
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import app.cache.DefaultPreferences
import app.cache.PreferenceKeys
import app.cache.StateRepository
import app.surface.WallpaperDrawable
import com.lorlevex.picaaland.R
import display.ScaleMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import testsupport.Fixtures
import testsupport.Fixtures.Group
import testsupport.CanvasHolder
import testsupport.TestBackend
import testsupport.attachEngine
import testsupport.failSku
import testsupport.loadSku
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = TestBackend.backend
    /**
     * The placeholder raw resource serves as every GIF, so the served files differ only by name.
     */
    private val gif = app.resources.openRawResource(R.raw.placeholder).use { it.readBytes() }
    /**
     * This is a getter, so each use fetches the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Polls for up to 20 s and idles the main looper between checks, so posted work runs while
     * background coroutines get 10 ms of real time; on timeout it throws IllegalStateException
     * naming what it waited for.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            looper.idle()
            Thread.sleep(10)
        }
    }

    /**
     * Sends a down and an up 50 ms apart at the same point, then moves the looper clock 400 ms
     * forward so tap handling that is posted with a delay also runs.
     */
    private fun tap(engine: WallpaperService.Engine) {
        val t = SystemClock.uptimeMillis()
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30f, 40f, 0))
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 30f, 40f, 0))
        looper.idleFor(Duration.ofMillis(400))
    }

    /**
     * Counts PLAY_BEGIN events whose addition object has a file field equal to file; an event with
     * no addition or no such field does not count.
     */
    private fun played(file: String) = backend.events.count {
        it.type == "PLAY_BEGIN" && it.addition?.jsonObject?.get("file")?.jsonPrimitive?.content == file
    }

    /**
     * Starts the service and attaches an engine, then makes the SKU current, so the engine is
     * there before the schedule loads, as in a new process.
     */
    private fun start(sku: String, preview: Boolean, vararg files: String): Triple<ServiceController<LorlevexWallpaperService>, WallpaperService.Engine, CanvasHolder> {
        // Only the files passed here exist on the backend; the LATE test passes none.
        files.forEach { backend.putFile(it, gif) }
        // Clearing the saved playing file keeps an earlier test's choice from deciding which image
        // plays first.
        runBlocking { DefaultPreferences.putValue(PreferenceKeys.playingKey, null) }
        failSku()
        val service = Robolectric.buildService(LorlevexWallpaperService::class.java).create()
        val (engine, holder) = attachEngine(service.get(), preview)
        // Group g1 plays "<sku>-1.gif" first and has "<sku>-2.gif" as its other file, so each
        // test's file names carry its own SKU.
        loadSku(sku, Fixtures.allDay("g1"), mapOf("g1" to Group("normal", "$sku-1.gif", listOf("$sku-2.gif"))), backend.filesBaseUrl)
        return Triple(service, engine, holder)
    }

    @Test
    fun wallpaperShowsTheScheduledImageAndATapShowsTheNextOne() {
        val (service, engine, holder) = start("WP", preview = false, "WP-1.gif", "WP-2.gif")

        waitUntil("the first image to start") { played("WP-1.gif") > 0 }
        assertTrue(holder.frames > 0)
        // The pixel at 60,100 must not be 0, so drawing put real image content on the canvas and
        // did not merely count frames.
        assertNotEquals(0, holder.bitmap.getPixel(60, 100))
        assertTrue(backend.events.any { it.type == "WP_SRV_CREATE" })
        // The surface goes away and comes back, as when the home screen is left and shown again.
        val shown = holder.frames
        // Destroyed, created and changed are sent in that order for every registered callback;
        // more frames afterwards show that drawing resumed on the recreated surface.
        holder.callbacks.forEach { it.surfaceDestroyed(holder); it.surfaceCreated(holder); it.surfaceChanged(holder, PixelFormat.RGBA_8888, 120, 200) }
        assertTrue(holder.frames > shown)

        tap(engine)
        waitUntil("the next image to start") { played("WP-2.gif") > 0 }
        // The PLAY_CLICK event names the file that was showing when the tap came, while the saved
        // playing file has already moved on to the next one.
        val click = backend.events.last { it.type == "PLAY_CLICK" }.addition!!.jsonObject
        assertEquals("WP-1.gif", click["file"]!!.jsonPrimitive.content)
        assertEquals("WP-2.gif", runBlocking { StateRepository.fetchPlaying() })

        engine.onDestroy()
        // The test waits until the service's lifecycleScope job has no children left before
        // destroying the service, so the engine's coroutines are known to have ended.
        waitUntil("the engine's coroutines to end") { service.get().lifecycleScope.coroutineContext[Job]!!.children.none() }
        service.destroy()
        // WP_SRV_DESTROY is awaited rather than checked at once, since it can arrive after destroy
        // returns.
        waitUntil("WP_SRV_DESTROY") { backend.events.any { it.type == "WP_SRV_DESTROY" } }
    }

    @Test
    fun anEngineAttachedAfterThePreviewLoadedTheScheduleStillMovesOnATap() {
        failSku()
        listOf("SET-1.gif", "SET-2.gif").forEach { backend.putFile(it, gif) }
        runBlocking { DefaultPreferences.putValue(PreferenceKeys.playingKey, null) }
        val service = Robolectric.buildService(LorlevexWallpaperService::class.java).create()
        // The preview engine triggers the schedule load, and the real engine attaches only
        // afterwards. That second engine must still pick up the already-loaded schedule and
        // advance on a tap.
        attachEngine(service.get(), preview = true)
        loadSku("SET", Fixtures.allDay("g1"), mapOf("g1" to Group("normal", "SET-1.gif", listOf("SET-2.gif"))), backend.filesBaseUrl)

        val (engine, _) = attachEngine(service.get(), preview = false)
        waitUntil("the first image to start") { played("SET-1.gif") > 0 }
        tap(engine)
        waitUntil("the next image to start") { played("SET-2.gif") > 0 }
        service.destroy()
    }

    @Test
    fun previewShowsThePlaceholderAndIgnoresTaps() {
        val (service, engine, holder) = start("PV", preview = true, "PV-1.gif", "PV-2.gif")

        waitUntil("the placeholder's frames") { holder.frames > 0 }
        tap(engine)
        // After the tap, 200 ms of real time and one looper pass give playback a chance to start;
        // none may start and nothing may be saved as playing.
        Thread.sleep(200)
        looper.idle()
        assertEquals(0, played("PV-1.gif"))
        assertEquals(null, runBlocking { StateRepository.fetchPlaying() })
        service.destroy()
    }

    @Test
    fun aFailedDownloadShowsNothingUntilTheMinuteRefreshFindsTheFile() {
        // No files are passed, so the first download of LATE-1.gif fails and nothing plays.
        val (service, engine, _) = start("LATE", preview = false)
        Thread.sleep(500)
        looper.idle()
        assertEquals(0, played("LATE-1.gif"))

        backend.putFile("LATE-1.gif", gif)
        // Moving the looper clock 60 s forward lets the periodic refresh run, and that refresh now
        // finds the file served just before.
        looper.idleFor(Duration.ofSeconds(60))
        waitUntil("the refresh to show the image") { played("LATE-1.gif") > 0 }
        engine.onDestroy()
        service.destroy()
    }

    @Test
    fun centerCropCoversTheBoundsKeepingTheAspectRatio() {
        val image = ImageDecoder.decodeDrawable(ImageDecoder.createSource(app.resources, R.raw.placeholder)) as AnimatedImageDrawable
        val drawable = WallpaperDrawable(image, 0, scaleMode = ScaleMode.CENTER_CROP, isPlaceholder = true)
        drawable.setBounds(0, 0, 200, 100)
        // CENTER_CROP covers the bounds and centres the image: 200 by 100 gives a 200 by 200 image
        // shifted up 50, and 60 by 120 gives a 120 by 120 image shifted left 30, so the
        // placeholder is square.
        assertEquals(Rect(0, -50, 200, 150), image.bounds)
        drawable.setBounds(0, 0, 60, 120)
        assertEquals(Rect(-30, 0, 90, 120), image.bounds)
    }
}
