/*
 * Checks the React Native and Expo startup wiring of MainApplication and MainActivity, and the
 * task lifecycle of TaskRegistry, under Robolectric. The first test inspects the application that
 * Robolectric created. It covers fonts registered with ReactFontManager, the new-architecture
 * flags, the context holder and the receiver for power events, and the host's entry module and
 * developer-support setting. The second test builds MainActivity through to resume and checks the
 * splash screen registration, the delegate chain and the React root view. The third starts two
 * tasks, one with a timeout, and follows listener callbacks as they end by deactivation and by
 * timeout.
 */
package com.lorlevex.picaaland

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Looper
import android.view.ViewGroup
import app.cache.AppContextHolder
import app.cache.DeviceStateReceiver
import app.tasks.TaskConfig
import app.tasks.TaskListener
import app.tasks.TaskRegistry
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.bridge.ReactContext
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
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsAsAndroidCreatesIt() {
        // The cast proves that Robolectric created the app's own application class, not a plain
        // Application.
        val app = RuntimeEnvironment.getApplication() as MainApplication

        val fonts = ReactFontManager.getInstance()
        assertEquals(app.resources.getFont(R.font.noto_sans_sc), fonts.getTypeface("Noto Sans SC", Typeface.NORMAL))
        assertEquals(app.resources.getFont(R.font.xin_ye_nian_ti), fonts.getTypeface("XinYeNianTi", Typeface.NORMAL))
        // An unregistered family must not resolve to the registered font, so the two equal checks
        // above are not just a default font matching.
        assertNotEquals(fonts.getTypeface("Noto Sans SC", Typeface.NORMAL), fonts.getTypeface("Unregistered", Typeface.NORMAL))
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
        assertTrue(ReactNativeApplicationEntryPoint.isLoaded)
        // The lifecycle dispatcher ran DeviceStateLifecycleListener.
        assertSame(app, AppContextHolder.INSTANCE.context)
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is DeviceStateReceiver && it.intentFilter.hasAction(Intent.ACTION_POWER_CONNECTED)
        })
        // A configuration change carrying an unchanged copy of the current configuration must go
        // through without throwing.
        app.onConfigurationChanged(Configuration(app.resources.configuration))

        val host = app.reactNativeHost as ReactNativeHostWrapper
        assertEquals(".expo/.virtual-metro-entry", host.jsMainModuleName)
        assertFalse(host.useDeveloperSupport)
        // The wrapper keeps the DefaultReactNativeHost as host, and new architecture must be
        // enabled there.
        assertTrue((host.host as DefaultReactNativeHost).isNewArchEnabled)
        assertNotNull(app.reactHost)
    }

    @Test
    fun mainScreenLoadsTheReactRootAfterTheSplashScreen() {
        // setup() takes the activity through create, start and resume, so the splash screen and
        // the root view are in place before the checks.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()

        assertSame(activity, SplashScreenManager.registeredActivity)
        val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
        assertTrue(wrapper.delegate is DefaultReactActivityDelegate)
        assertTrue((wrapper.delegate as DefaultReactActivityDelegate).fabricEnabled)
        // The first child of the content view is the React root, tagged with the component name
        // "main".
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals("main", root.tag)

        // Back on the main screen must finish the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tasksStartAndStopOnceAndEndAtTheirTimeout() {
        val registry = TaskRegistry.getInstance(ReactContext(RuntimeEnvironment.getApplication()))
        val started = mutableListOf<Int>()
        val stopped = mutableListOf<Int>()
        registry.addListener(object : TaskListener {
            override fun onTaskStarted(id: Int) { started += id }
            override fun onTaskStopped(id: Int) { stopped += id }
        })
        // onTaskStarted must already have fired when startTask returns its id, because started is
        // checked without idling the looper.
        val plain = registry.startTask(TaskConfig("plain"))
        val timed = registry.startTask(TaskConfig("timed", timeout = 1_000))
        assertEquals(listOf(plain, timed), started)
        assertNotEquals(plain, timed)
        assertEquals("timed", registry.getTaskConfig(timed).taskKey)

        // Deactivating the same id twice must give one onTaskStopped; the test idles the main
        // looper before checking, and the timed task must stay active.
        registry.deactivate(plain)
        registry.deactivate(plain)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(plain), stopped)
        assertTrue(registry.isActive(timed))

        // Moving the clock forward by the 1,000 ms timeout stops the timed task without a
        // deactivate call, leaving no active task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(plain, timed), stopped)
        assertFalse(registry.hasActive())
        // Once a task has stopped its config is gone, and asking for it throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { registry.getTaskConfig(timed) }
    }
}
