package app.surface

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.SurfaceHolder

/*
 * Draw the [primaryDrawable] onto the [holder] whenever it invalidates itself,
 * scheduling its animation callbacks on [handler].
 *
 * @param holder - The holder on which to draw
 * @param handler - The target handler
 * @param primaryDrawable - The primary drawable
 * @param secondaryDrawable - An optional background drawable
 */
class DrawableSurfaceCallback(private val holder: SurfaceHolder, private val handler: Handler, primaryDrawable: Drawable? = null, secondaryDrawable: Drawable? = null): SurfaceHolder.Callback2, Drawable.Callback {
  private var width = 0
  private var height = 0

  private var visible = false
  private var sized = false
  private var surfaceReady = false

  private var primaryDrawable: Drawable? = null
  private var secondaryDrawable: Drawable? = null

  init {
    // Drawables start hidden, and surfaceCreated shows the primary one.
    primaryDrawable?.callback = this
    primaryDrawable?.setVisible(false, false)

    secondaryDrawable?.callback = this
    secondaryDrawable?.setVisible(false, false)

    holder.addCallback(this)

    // Assign fields
    this.primaryDrawable = primaryDrawable
    this.secondaryDrawable = secondaryDrawable
  }

  /**
   * Illustrate this drawable by forcing it to draw itself to a hardware
   * canvas, once the surface is both created and sized.
   *
   * @param drawable - The drawable to draw
   */
  @Synchronized private fun drawFrame(drawable: Drawable) {
    // Both surfaceCreated and surfaceChanged must have run. Earlier invalidations are dropped, and
    // surfaceChanged invalidates again once the surface is sized.
    if (!sized || !surfaceReady) { return }

    val canvas = holder.lockHardwareCanvas()
    if (canvas != null) {
      // Clear to transparent first so pixels from the previous frame don't stay under translucent
      // areas of the drawable.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      drawable.draw(canvas)
      holder.unlockCanvasAndPost(canvas)
    }
  }

  /**
   * Set a new primary drawable.
   *
   * @param drawable - A drawable
   */
  @Synchronized fun setDrawable(drawable: Drawable?) {
    // Detach the old drawable so its later invalidations no longer draw here.
    primaryDrawable?.callback = null
    primaryDrawable = drawable

    // Apply callback
    if (primaryDrawable != null) {
      // Width and height stay 0 until surfaceChanged runs.
      primaryDrawable?.setBounds(0, 0, width, height)
      primaryDrawable?.callback = this
      primaryDrawable?.setVisible(visible, true)
    }
  }

  fun startAnimation() {
    if (!visible) { return }

    // Animate if we can
    (primaryDrawable as? Animatable)?.start()
    primaryDrawable?.invalidateSelf()
  }

  fun stopAnimation() {
    (primaryDrawable as? Animatable)?.stop()
  }

  @Synchronized fun setVisible(visible: Boolean) {
    this.visible = visible

    if (visible) {
      startAnimation()
    } else {
      stopAnimation()
    }
  }

  override fun invalidateDrawable(who: Drawable) {
    drawFrame(who)
  }

  override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
    // The drawable is the token, so unscheduleDrawable removes only that drawable's runnable. The
    // time is on the uptimeMillis clock that Drawable scheduling uses.
    handler.postAtTime(what, who, time)
  }

  override fun unscheduleDrawable(who: Drawable, what: Runnable) {
    handler.removeCallbacks(what, who)
  }

  @Synchronized override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    this.width = width
    this.height = height

    primaryDrawable?.setBounds(0, 0, width, height)
    secondaryDrawable?.setBounds(0, 0, width, height)
    sized = true

    primaryDrawable?.invalidateSelf()
    secondaryDrawable?.invalidateSelf()
  }

  @Synchronized override fun surfaceCreated(holder: SurfaceHolder) {
    surfaceReady = true
    // Re-attached after an earlier surfaceDestroyed cleared them.
    primaryDrawable?.callback = this
    secondaryDrawable?.callback = this
    primaryDrawable?.setVisible(visible, true)
  }

  @Synchronized override fun surfaceDestroyed(holder: SurfaceHolder) {
    surfaceReady = false

    // Cleared so invalidations after destruction no longer reach drawFrame.
    primaryDrawable?.callback = null
    primaryDrawable?.setVisible(visible, false)

    secondaryDrawable?.callback = null
    secondaryDrawable?.setVisible(visible, false)
  }

  override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
    primaryDrawable?.invalidateSelf()
    secondaryDrawable?.invalidateSelf()
  }

  override fun surfaceRedrawNeededAsync(holder: SurfaceHolder, drawingFinished: Runnable) {
    primaryDrawable?.invalidateSelf()
    secondaryDrawable?.invalidateSelf()
    // Any frame is drawn synchronously inside invalidateSelf, so it is already posted before
    // completion is signalled.
    drawingFinished.run()
  }
}
