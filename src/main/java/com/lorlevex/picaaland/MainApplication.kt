/*
 * Sets up React Native for the app process. reactNativeHost wraps a DefaultReactNativeHost with
 * developer support off, the virtual Metro entry as the JS module, the new architecture on and the
 * autolinked packages. reactHost builds a host from that host. onCreate registers two custom
 * fonts, sets the release level and loads React Native, then forwards app creation to the Expo
 * lifecycle dispatcher, as onConfigurationChanged does for configuration changes.
 */
package com.lorlevex.picaaland

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.common.assets.ReactFontManager as FontManager
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost = ReactNativeHostWrapper(
    this,
    object :
      DefaultReactNativeHost(this) {
      override fun getUseDeveloperSupport(): Boolean = false

      override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

      override val isNewArchEnabled: Boolean = true

      override fun getPackages(): List<ReactPackage> =
        PackageList(this).packages
    },
  )

  /**
   * The getter calls createReactHost on every read instead of storing the result.
   */
  override val reactHost: ReactHost
    get() = ReactNativeHostWrapper.createReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    FontManager.apply {
      getInstance().addCustomFont(this@MainApplication, "Noto Sans SC", R.font.noto_sans_sc)
      getInstance().addCustomFont(this@MainApplication, "XinYeNianTi", R.font.xin_ye_nian_ti)
    }
    DefaultNewArchitectureEntryPoint.releaseLevel =
      try {
        // "stable" uppercased parses to STABLE, and the catch also falls back to STABLE if the
        // name matches no constant.
        ReleaseLevel.valueOf("stable".uppercase())
      } catch (e: IllegalArgumentException) {
        ReleaseLevel.STABLE
      }
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
