package com.lorlevex.picaaland

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.view.ViewGroup
import app.cache.AppContextHolder
import app.cache.DeviceStateReceiver
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.defaults.DefaultReactNativeHost
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.ReactNativeHostWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsAsAndroidCreatesIt() {
        val app = RuntimeEnvironment.getApplication() as MainApplication

        val fonts = ReactFontManager.getInstance()
        assertNotSame(Typeface.DEFAULT, fonts.getTypeface("Noto Sans SC", Typeface.NORMAL))
        assertNotSame(Typeface.DEFAULT, fonts.getTypeface("XinYeNianTi", Typeface.NORMAL))
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
        assertTrue(ReactNativeApplicationEntryPoint.isLoaded)
        // The lifecycle dispatcher ran DeviceStateLifecycleListener.
        assertSame(app, AppContextHolder.INSTANCE.context)
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is DeviceStateReceiver && it.intentFilter.hasAction(Intent.ACTION_POWER_CONNECTED)
        })
        app.onConfigurationChanged(Configuration(app.resources.configuration))

        val host = app.reactNativeHost as ReactNativeHostWrapper
        assertEquals(".expo/.virtual-metro-entry", host.jsMainModuleName)
        assertFalse(host.useDeveloperSupport)
        assertTrue((host.host as DefaultReactNativeHost).isNewArchEnabled)
        assertNotNull(app.reactHost)
    }

    @Test
    fun mainScreenLoadsTheReactRootAfterTheSplashScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()

        assertSame(activity, SplashScreenManager.registeredActivity)
        val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
        assertTrue(wrapper.delegate is DefaultReactActivityDelegate)
        assertTrue((wrapper.delegate as DefaultReactActivityDelegate).fabricEnabled)
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals("main", root.tag)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
