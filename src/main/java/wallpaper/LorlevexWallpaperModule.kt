/*
 * Expo module that opens the system live-wallpaper chooser with this app's service preselected. It
 * also reports whether that service is the current wallpaper and can clear it. The
 * startSettingWallpaper call suspends on a deferred kept in chooserResult. The activity-result
 * handler completes that deferred with the result code and a fresh active check, then clears the
 * field.
 */
package wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.lorlevex.paper.wallpaper.LorlevexWallpaperService
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.CompletableDeferred

class LorlevexWallpaperModule : Module() {
  /**
   * Pending chooser request; null when no caller is waiting for a result.
   */
  private var chooserResult: CompletableDeferred<Bundle>? = null

  private fun requireContext() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

  /**
   * True only when the package and service class of the current live wallpaper both match this
   * app's service. A static wallpaper gives null info, so it returns false.
   */
  private fun isLorlevexWallpaperActive(): Boolean {
    val wm = WallpaperManager.getInstance(requireContext())
    val info = wm.wallpaperInfo
    Log.d("LorlevexWallpaperModule", "Current wallpaper info: $info")
    if (info == null) return false

    return info.packageName == requireContext().packageName &&
            info.serviceName == ComponentName(requireContext(), LorlevexWallpaperService::class.java).className
  }

  private suspend fun startLiveWallpaperChooser(): Any? {
    val result = CompletableDeferred<Bundle>()

    Log.d("LorlevexWallpaperModule", "Starting live wallpaper chooser")

    val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
    intent.putExtra(
      WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
      ComponentName(requireContext(), LorlevexWallpaperService::class.java)
    )

    Log.d("LorlevexWallpaperModule", "intent: $intent")

    // A failed launch completes the deferred with the error, so the await below throws it to the
    // caller instead of hanging.
    try {
      appContext.throwingActivity.startActivityForResult(intent, CHANGE_LIVE_WALLPAPER)
      Log.d("LorlevexWallpaperModule", "activity started for result")
    } catch (e: Exception) {
      Log.e("LorlevexWallpaperModule", "Failed to start live wallpaper chooser", e)
      result.completeExceptionally(e)
    }

    // A request still pending is superseded: its caller gets a cancellation instead of waiting
    // forever.
    chooserResult?.cancel()
    chooserResult = result
    return result.await()
  }

  override fun definition() = ModuleDefinition {
    Name("LorlevexWallpaper")

    AsyncFunction("startSettingWallpaper") Coroutine { ->
      return@Coroutine startLiveWallpaperChooser()
    }

    OnActivityResult { activity, payload ->
      if (payload.requestCode != CHANGE_LIVE_WALLPAPER) return@OnActivityResult

      Log.d("LorlevexWallpaperModule", "Received activity result for live wallpaper chooser: $payload")

      val result = Bundle().apply {
        putInt("resultCode", payload.resultCode)
        putBoolean("isWallpaperSet", isLorlevexWallpaperActive())
      }

      // With no request pending, the result is dropped.
      chooserResult?.complete(result)
      chooserResult = null
    }

    Function("isWallpaperSet") {
      isLorlevexWallpaperActive()
    }

    Function("stopWallpaperService") {
      // Another app's wallpaper is never cleared by this call.
      if (isLorlevexWallpaperActive()) {
        val wm = WallpaperManager.getInstance(requireContext())
        wm.clearWallpaper()
      }
    }
  }

  companion object {
    /**
     * Request code that ties the chooser launch to its result.
     */
    private const val CHANGE_LIVE_WALLPAPER = 1111
  }
}
