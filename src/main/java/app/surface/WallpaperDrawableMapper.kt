/*
 * Turns the currently scheduled video into an animated wallpaper drawable and publishes it on a
 * replayed event flow. In placeholder mode, one bundled animated resource is decoded and emitted
 * with no selection. Otherwise, every emission from the schedule, playing state, session status or
 * external trigger reruns one pipeline: ScheduleRepository picks a group and video, FileCache
 * fetches the file on IO, ImageDecoder decodes it, and an optional animation callback is
 * registered on Main. A separate load also runs once at construction, so two emissions can arrive
 * close together.
 */
package app.surface

import android.content.Context
import android.graphics.ImageDecoder
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.util.Log
import app.cache.PlaydataRepository
import app.cache.ScheduleRepository
import app.cache.StateRepository
import app.cache.SupabaseManager
import com.lorlevex.picaaland.lib.data.CombinedVideoGroup
import com.lorlevex.picaaland.lib.data.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import java.io.File
import display.ScaleMode
import storage.FileCache
import com.lorlevex.picaaland.R

class WallpaperDrawableMapper private constructor(
    context: Context,
    scope: CoroutineScope,
    useTransform: Boolean,
    private val source: MutableSharedFlow<Unit>,
    callbackFactory: ((Pair<CombinedVideoGroup, VideoInfo>) -> Animatable2.AnimationCallback)?
) {
    private val tag = "LumenWallpaperDrawableMapper"

    /**
     * With replay of 1, late collectors receive the latest drawable, and DROP_OLDEST keeps emit
     * from ever suspending. The second element is null only for the placeholder.
     */
    private val mutableEvents = MutableSharedFlow<Pair<WallpaperDrawable, Pair<CombinedVideoGroup, VideoInfo>?>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val events: Flow<Pair<WallpaperDrawable, Pair<CombinedVideoGroup, VideoInfo>?>>
        get() = mutableEvents

    init {
        launchCollectors(scope, context, useTransform, callbackFactory)
    }

    private fun launchCollectors(
        scope: CoroutineScope,
        context: Context,
        useTransform: Boolean,
        callbackFactory: ((Pair<CombinedVideoGroup, VideoInfo>) -> Animatable2.AnimationCallback)?
    ) {
        // Placeholder mode emits once and starts no collectors, so later trigger emissions are
        // ignored.
        if (!useTransform) {
            scope.launch { mutableEvents.emit(Pair(createPlaceholder(context), null)) }
            return
        }

        // Combine the repository streams with the external trigger, and make sure that
        // the combination evaluates once at start, even if the trigger has not emitted yet.
        scope.launch {
            // The combined values are only logged; loadPair reads the current selection itself
            // instead of using them.
            combine(
                PlaydataRepository.playScheduleFlow,
                StateRepository.playingStore,
                SupabaseManager.observeSessionStatus(),
                source.onStart { emit(Unit) }
            ) { schedule, maybeId, userId, _ ->
                Triple(schedule, maybeId, userId)
            }.collect { (_, maybePlayingId) ->
                Log.d(tag, "Maybe playing changed: $maybePlayingId")
                // A null result means no pick, or a failed fetch or decode, so nothing is emitted
                // and subscribers keep the previous drawable.
                loadPair(context, callbackFactory)?.let { (drawable, info) ->
                    Log.d(tag, "Emit drawable with info $info")
                    mutableEvents.emit(Pair(drawable, info))
                }
            }
        }

        // Eagerly fetch latest playing state at construction regardless of whether
        // the repositories have changed.
        scope.launch {
            // This coroutine and the combine collector may finish in either order; the replayed
            // value is whichever emitted last.
            loadPair(context, callbackFactory)?.let { (drawable, info) ->
                Log.d(tag, "Emit2 drawable with info $info")
                mutableEvents.emit(Pair(drawable, info))
            }
        }
    }

    private suspend fun loadPair(
        context: Context,
        callbackFactory: ((Pair<CombinedVideoGroup, VideoInfo>) -> Animatable2.AnimationCallback)?
    ): Pair<WallpaperDrawable, Pair<CombinedVideoGroup, VideoInfo>>? {
        // Any exception from picking is swallowed, and it is treated like an empty pick.
        val pair = runCatching { ScheduleRepository.pickCurrentVideo() }.getOrNull() ?: return null
        val drawable: WallpaperDrawable = resolveAndLoad(context, pair) ?: return null
        val callback = callbackFactory?.invoke(pair)
        if (callback != null) {
            // The callback is built for this specific selection and registered on the main thread.
            withContext(Dispatchers.Main){
                drawable.registerAnimationCallback(callback)
            }
        }
        return Pair(drawable, pair)
    }

    private fun createPlaceholder(context: Context): WallpaperDrawable {
        val wd = decodeResource(context, R.raw.placeholder)
        // isPlaceholder marks this drawable so consumers can tell it from a loaded video.
        return WallpaperDrawable(wd, 0, scaleMode = ScaleMode.CENTER_CROP, isPlaceholder = true)
    }

    private fun decodeResource(context: Context, resId: Int) : AnimatedImageDrawable {
        val src = ImageDecoder.createSource(context.getResources(), resId)
        return decodeSource(context, src);
    }

    private fun decodeSource(context: Context, src: ImageDecoder.Source) : AnimatedImageDrawable {
        // The decoded drawable must be an AnimatedImageDrawable, or the cast throws. Setting
        // repeatCount to 0 makes it play through once.
        val wd = ImageDecoder.decodeDrawable(src)
        (wd as AnimatedImageDrawable).repeatCount = 0
        return wd
    }

    private fun decodeFile(context: Context, file: File) : AnimatedImageDrawable {
        val source = ImageDecoder.createSource(file)
        return decodeSource(context, source)
    }

    private suspend fun loadWallpaper(context: Context, uri: String): WallpaperDrawable? {
        val wd = loadFileDrawable(uri, context) ?: return null
        Log.d(tag, "Wallpaper ready, $uri")
        return WallpaperDrawable(wd, 0, scaleMode = ScaleMode.CENTER_CROP, isPlaceholder = false)
    }

    private suspend fun resolveAndLoad(context: Context, selection: Pair<CombinedVideoGroup, VideoInfo>): WallpaperDrawable? {
        val (key, info) = selection
        // No separator is inserted, so a baseUrl ending in "/" plus file "clip.webp" yields
        // ".../clip.webp", while a baseUrl without the slash glues the names together.
        val url = key.baseUrl + info.file
        return loadWallpaper(context, url)
    }

    private suspend fun loadFileDrawable(
        uri: String,
        context: Context
    ): AnimatedImageDrawable? {
        // Fetch and decode run on IO, and runCatching turns any failure there into null, as does a
        // null file from the cache.
        return withContext(Dispatchers.IO) {
            runCatching {
                Log.d(tag,"Cache miss, Load file from uri: $uri")
                val file = FileCache.get().fetch(context, uri)
                if (file != null) decodeFile(context, file) else null
            }.getOrNull()
        }
    }
    companion object {
        fun create(
            context: Context,
            scope: CoroutineScope,
            trigger: MutableSharedFlow<Unit>
        ): WallpaperDrawableMapper {
            // Placeholder mode: the trigger is stored but never collected, and no callback is
            // used.
            return WallpaperDrawableMapper(context, scope, false, trigger, null)
        }
        fun createWithTransform(
            context: Context,
            scope: CoroutineScope,
            trigger: MutableSharedFlow<Unit>,
            callbackFactory: ((Pair<CombinedVideoGroup, VideoInfo>) -> Animatable2.AnimationCallback)?
        ): WallpaperDrawableMapper {
            // Full mode: selections are loaded on each trigger or repository change, and
            // callbackFactory, if given, is invoked for each loaded selection.
            return WallpaperDrawableMapper(context, scope, true, trigger, callbackFactory)
        }
    }
}
