package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.PixelFormat
import android.service.wallpaper.WallpaperService
import com.android.internal.view.BaseSurfaceHolder
import com.lorlevex.picaaland.R
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** A surface whose canvas is a bitmap, as the system's holder would give. */
class CanvasHolder : BaseSurfaceHolder() {
    val bitmap: Bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888)
    var frames = 0
    override fun lockHardwareCanvas() = Canvas(bitmap)
    override fun unlockCanvasAndPost(canvas: Canvas) { frames++ }
    override fun onUpdateSurface() = Unit
    override fun onRelayoutContainer() = Unit
    override fun onAllowLockCanvas() = true
    override fun isCreating() = false
    override fun setKeepScreenOn(screenOn: Boolean) = Unit
}

/** Attaches a new engine as the system does, with a sized surface, and shows it. */
fun attachEngine(service: WallpaperService, preview: Boolean): Pair<WallpaperService.Engine, CanvasHolder> {
    // The engine decodes its images on IO threads. Robolectric's native decoder, used first off the
    // main thread, now and then aborts the JVM ("Class not found: java/nio/FloatBuffer"; -Xcheck:jni
    // names a JNIEnv used in the wrong thread), so a first file decode runs here.
    File.createTempFile("first-decode", ".gif").let { file ->
        service.resources.openRawResource(R.raw.placeholder).use { file.writeBytes(it.readBytes()) }
        ImageDecoder.decodeDrawable(ImageDecoder.createSource(file))
        file.delete()
    }
    val engine = service.onCreateEngine()
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
        .invoke(unsafe, Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper"))
    ReflectionHelpers.setField(wrapper, "mIsPreview", preview)
    ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
    val holder = CanvasHolder()
    ReflectionHelpers.setField(engine, "mSurfaceHolder", holder)
    engine.onCreate(holder)
    holder.callbacks.forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, PixelFormat.RGBA_8888, 120, 200) }
    engine.onVisibilityChanged(true)
    return engine to holder
}
