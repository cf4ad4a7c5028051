package expo.modules

import android.content.Context
import app.video.DeviceStateLifecycleListener
import app.video.VideoEventModule
import audiomodule.AudioModule
import expo.modules.core.interfaces.ApplicationLifecycleListener
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.modules.Module
import wallpaper.LorlevexWallpaperModule

/**
 * What Expo's autolinking writes into an app: the packages that join the app's start, and the
 * native modules that the host creates.
 */
object ExpoModulesPackageList {
    private val devicePackage = object : Package {
        override fun createApplicationLifecycleListeners(context: Context): List<ApplicationLifecycleListener> =
            listOf(DeviceStateLifecycleListener())
    }

    @JvmStatic
    fun getPackageList(): List<Package> = listOf(devicePackage)

    @JvmStatic
    fun getModulesList(): List<Class<out Module>> = listOf(
        LorlevexWallpaperModule::class.java,
        AudioModule::class.java,
        VideoEventModule::class.java,
    )
}
