// Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its method
// signatures, and the SDK 35 runtime lacks it, so WallpaperManager can't load without it. Only its
// name is needed: nothing on SDK 35 uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
