/*
 * Runs a live wallpaper that draws drawables produced by a WallpaperDrawableMapper onto the
 * wallpaper surface. It reports service lifecycle, playback start and taps through
 * SupabaseManager.logEvent. Each engine owns a DrawableSurfaceCallback renderer and a mapper, plus
 * one collector job that moves each mapper event into the renderer and records it in currentVideo.
 * The mapper is signalled through triggerChannel in two cases: when checkCurrentVideo finds a
 * scheduled file different from currentVideo, or when a tap picks a different next video. A
 * main-looper runnable repeats the preload and check every minute until the engine is destroyed,
 * and VideoController supplies the lifecycle and tracks visibility.
 */
package com.lorlevex.paper.wallpaper

import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.cache.AppContextHolder
import app.cache.PlaydataRepository
import app.cache.ScheduleRepository
import app.cache.StateRepository
import app.cache.SupabaseManager
import wallpaper.VideoController
import app.video.JsonDefaults
import app.surface.DrawableSurfaceCallback
import app.surface.WallpaperDrawableMapper
import com.lorlevex.picaaland.lib.data.CombinedVideoGroup
import com.lorlevex.picaaland.lib.data.VideoInfo
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Shared Json instance used to flatten every VideoInfo field into event payloads.
 */
private val appJson = JsonDefaults.getJson()

class LorlevexWallpaperService : WallpaperService(), LifecycleOwner {
    private val logTag = "LorlevexWallpaperService"
    private val controller = VideoController(this)

    // The lifecycle comes from the controller, so lifecycleScope follows the state that
    // controller.create() and controller.destroy() give it.
    override val lifecycle: Lifecycle
        get() = controller.lifecycle

    fun sendEvent(type: String, addition: JsonElement? = null) {
        // On the app's IO scope rather than lifecycleScope, so the event sent after
        // controller.destroy() (WP_SRV_DESTROY) still goes out.
        AppContextHolder.INSTANCE.ioScope.launch {
            SupabaseManager.logEvent(type, addition)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(logTag, "onCreate, ptr: $this")
        controller.create()
        sendEvent("WP_SRV_CREATE")
    }

    override fun onCreateEngine(): Engine = AnimationEngine()

    override fun onDestroy() {
        super.onDestroy()
        controller.destroy()
        sendEvent("WP_SRV_DESTROY")
    }

    inner class AnimationEngine : Engine() {
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Holds the last group/info pair collected from the mapper; its file is compared with
         * schedule picks to decide whether to trigger.
         */
        private var currentVideo: Pair<CombinedVideoGroup, VideoInfo>? = null
        private var renderer: DrawableSurfaceCallback? = null
        /**
         * Held weakly; if the mapper has been cleared, preloadVideo returns without collecting.
         */
        private var mapperRef: WeakReference<WallpaperDrawableMapper?> = WeakReference(null)
        private var job: Job? = null
        /**
         * The mapper's coroutines run here, a child of the service's scope, so they end with the
         * engine.
         */
        private val engineScope = lifecycleScope + SupervisorJob(lifecycleScope.coroutineContext[Job])
        /**
         * The flow has no replay, so a trigger emitted while nothing collects is lost. With one
         * buffer slot, tryEmit rejects a second trigger that arrives before the first is taken, so
         * bursts collapse to one.
         */
        private val triggerChannel = MutableSharedFlow<Unit>(extraBufferCapacity = 1) // Keep single trigger

        /**
         * Only non-preview engines attach this callback. Its onAnimationStart sends PLAY_BEGIN
         * with fixed hit_cache and current_period flags.
         */
        private fun createAnimationCallback(
            service: LorlevexWallpaperService, pair: Pair<CombinedVideoGroup, VideoInfo>
        ) = object : Animatable2.AnimationCallback() {
            override fun onAnimationEnd(ptr: Drawable?) {
                super.onAnimationEnd(ptr)
                Log.d(service.logTag, "onAnimationEnd ptr: $ptr")
            }

            override fun onAnimationStart(ptr: Drawable?) {
                super.onAnimationStart(ptr)
                service.lifecycleScope.launch {
                    val (group, info) = pair
                    service.sendEvent(
                        "PLAY_BEGIN", buildJsonObject {
                            put("hit_cache", true)
                            put("current_period", true)
                            // VideoInfo keys are put after the flags, so a VideoInfo field with
                            // the same key would overwrite a flag.
                            appJson.encodeToJsonElement(info).jsonObject.forEach { (key, value) -> put(key, value) }
                        }
                    )
                    Log.d(service.logTag, "onAnimationStart, ${group.name}, $info")
                }
            }
        }

        fun preloadVideo(scope: CoroutineScope) {
            // Keeps a single collector: while the job is active, later calls from refreshTask,
            // visibility changes and taps are no-ops.
            if (job?.isActive == true) return
            job = scope.launch {
                val mapper = mapperRef.get() ?: return@launch
                // collectLatest cancels an unfinished block when a newer event arrives. The
                // renderer is hidden before the drawable is swapped and shown again after
                // currentVideo is updated.
                mapper.events.collectLatest { (drawable, info) ->
                    Log.d(logTag, "drawable collected, drawable ptr: $drawable, info: $info")
                    renderer?.setVisible(false)
                    renderer?.setDrawable(drawable)
                    currentVideo = info
                    renderer?.setVisible(visible = true)
                }
            }
        }

        /**
         * Preview engines never force triggers. A failed schedule lookup becomes null: null
         * against a playing file differs and triggers, while null with nothing playing (both null)
         * does not.
         */
        suspend fun checkCurrentVideo() {
            if (isPreview) return
            val newVideo = runCatching {
                ScheduleRepository.pickCurrentVideo()
            }.getOrNull()?.second
            if (newVideo?.file != currentVideo?.second?.file) {
                Log.d(logTag, "Force trigger 1")
                triggerChannel.tryEmit(Unit)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            Log.d(logTag, "AnimationEngine.onCreate, ptr: $this")
            renderer = DrawableSurfaceCallback(surfaceHolder, handler)

            // Preview gets the plain mapper; the real wallpaper gets the transform that attaches
            // the PLAY_BEGIN animation callback.
            mapperRef = WeakReference(
                if (isPreview) WallpaperDrawableMapper.create(
                    this@LorlevexWallpaperService, engineScope, triggerChannel
                )
                else WallpaperDrawableMapper.createWithTransform(
                    this@LorlevexWallpaperService, engineScope, triggerChannel
                ) { pair ->
                    createAnimationCallback(this@LorlevexWallpaperService, pair)
                }
            )
            // The collector, a first check and the minute refresh loop all start when the engine
            // is created.
            preloadVideo(lifecycleScope)
            lifecycleScope.launch { checkCurrentVideo() }
            handler.post(refreshTask)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Removing the runnable stops the loop that would otherwise keep relaunching
            // collection and checks after destroy.
            handler.removeCallbacks(refreshTask)
            job?.cancel()
            // Cancelling engineScope ends the mapper's coroutines, while lifecycleScope itself
            // stays with the service.
            engineScope.cancel()
            this@AnimationEngine.renderer = null
        }

        private val refreshTask = object : Runnable {
            override fun run() {
                preloadVideo(lifecycleScope)
                lifecycleScope.launch { checkCurrentVideo() }
                // Reposts itself, so the loop runs until onDestroy removes it.
                handler.postDelayed(this, 60_000) // check every minute
            }
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                controller.show()
                preloadVideo(lifecycleScope)
                // Refreshes cached play data on becoming visible; failures are swallowed.
                lifecycleScope.launch { runCatching { PlaydataRepository.fetcher.getCached() } }
                lifecycleScope.launch { checkCurrentVideo() }
            } else controller.hide()
            // Renderer visibility follows engine visibility in both branches.
            renderer?.setVisible(visible = visible)
        }

        private val tapListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                // In preview, taps are consumed without sending events or changing the video.
                if (isPreview) return true
                Log.d(logTag, "onTap: $event")

                lifecycleScope.launch {
                    // PLAY_CLICK describes the video shown before the tap, with the tap
                    // coordinates. Errors are swallowed so that the switch still proceeds.
                    runCatching {
                        currentVideo?.let { (_, info) ->
                            sendEvent(
                                "PLAY_CLICK", buildJsonObject {
                                    put("x", event.x)
                                    put("y", event.y)
                                    appJson.encodeToJsonElement(info).jsonObject.forEach { (key, value) -> put(key, value) }
                                }
                            )
                        }
                    }
                    // If there is no next video or the pick fails, tap handling ends silently.
                    val (group, info) = runCatching { ScheduleRepository.pickNextVideo() }.getOrNull() ?: return@launch
                    runCatching {
                        // The pick is saved before the comparison, so it is stored even when it
                        // matches what is already playing.
                        StateRepository.savePlaying(info.file)
                        Log.d(
                            logTag,
                            "onTap triggered, prev: ${currentVideo?.first?.name}|${currentVideo?.second?.file}, next: ${group.name}|${info.file}"
                        )
                        if (currentVideo?.second?.file != info.file) {
                            // Passes the tap coroutine's scope, so a collector started here is a
                            // child of this launch.
                            preloadVideo(this)
                            Log.d(logTag, "Force trigger 2")
                            triggerChannel.tryEmit(Unit)
                        }
                    }
                }
                return true
            }

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        }
        /**
         * Declared after tapListener because property initializers run top to bottom and the
         * listener must already exist.
         */
        private val gestureDetector = GestureDetector(this@LorlevexWallpaperService, tapListener)
    }
}
