/*
 * Wraps an AnimatedImageDrawable and places it on each bounds change by the scale mode. Drawing is
 * clipped to this drawable's own bounds. Alpha, colour filter, visibility and every Animatable2
 * call go straight to the image. Because construction makes this drawable the image's callback,
 * the image's invalidate and schedule requests come back through the three Drawable.Callback
 * methods and are raised again as this drawable's own.
 */
package app.surface

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import display.ScaleMode
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Draws an animated image into its bounds by the scale mode, animates it, and passes the image's
 * invalidations on, so that every frame reaches whoever draws this drawable.
 *
 * @param repeatCount How often the animation repeats after its first run.
 * @param isPlaceholder Whether this stands in for a wallpaper that is not loaded.
 */
class WallpaperDrawable(
    private val image: AnimatedImageDrawable,
    repeatCount: Int,
    val scaleMode: ScaleMode,
    val isPlaceholder: Boolean,
) : Drawable(), Animatable2, Drawable.Callback {

    /**
     * Setting the callback to this routes the image's frame invalidations into invalidateDrawable
     * below; without it they would not reach the holder of this drawable.
     */
    init {
        image.repeatCount = repeatCount
        image.callback = this
    }

    override fun onBoundsChange(bounds: Rect) {
        val width = image.intrinsicWidth
        val height = image.intrinsicHeight
        // An image with no usable intrinsic size (zero or negative in either axis) can't be
        // scaled, so it just takes the given bounds.
        if (width <= 0 || height <= 0) {
            image.bounds = bounds
            return
        }
        when (scaleMode) {
            ScaleMode.CENTER_CROP -> {
                // The larger ratio makes the image cover both axes. For example, a 100x50 image in
                // 200x200 bounds gives max(2, 4) = 4, so it becomes 400x200, with left = (200 -
                // 400) / 2 = -100 and top = 0, and 100 px hang over each side.
                val scale = max(bounds.width() / width.toFloat(), bounds.height() / height.toFloat())
                val scaledWidth = (width * scale).roundToInt()
                val scaledHeight = (height * scale).roundToInt()
                val left = bounds.left + (bounds.width() - scaledWidth) / 2
                val top = bounds.top + (bounds.height() - scaledHeight) / 2
                image.setBounds(left, top, left + scaledWidth, top + scaledHeight)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        val saveCount = canvas.save()
        // Under CENTER_CROP the image's bounds can extend past this drawable's, so the clip cuts
        // off the overhang. Saving first and restoring by count undoes the clip for the caller's
        // canvas.
        canvas.clipRect(bounds)
        image.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) {
        image.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        image.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = image.intrinsicWidth

    override fun getIntrinsicHeight(): Int = image.intrinsicHeight

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        // The image's own return value is dropped; the result says whether this drawable's
        // visibility changed.
        image.setVisible(visible, restart)
        return super.setVisible(visible, restart)
    }

    override fun start() = image.start()

    override fun stop() = image.stop()

    override fun isRunning(): Boolean = image.isRunning

    override fun registerAnimationCallback(callback: Animatable2.AnimationCallback) =
        image.registerAnimationCallback(callback)

    override fun unregisterAnimationCallback(callback: Animatable2.AnimationCallback): Boolean =
        image.unregisterAnimationCallback(callback)

    override fun clearAnimationCallbacks() = image.clearAnimationCallbacks()

    /**
     * Only the image calls these, since init made this drawable its callback.
     */
    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) = scheduleSelf(what, time)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
