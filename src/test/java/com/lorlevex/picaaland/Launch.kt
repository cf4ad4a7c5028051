package com.lorlevex.picaaland

import android.os.Looper
import android.view.ViewGroup
import com.lorlevex.paper.wallpaper.LorlevexWallpaperService
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.Fixtures
import testsupport.Fixtures.Group
import testsupport.TestBackend
import testsupport.attachEngine
import testsupport.loadSku

/**
 * The app's start in its host here (README: the start command), not one of the tests: the
 * application and MainActivity as Android creates them at launch, the Expo modules in the host
 * stand-in, and the live wallpaper as the picker starts it, against the backend stand-in holding a
 * sample SKU whose schedule covers today.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val backend = TestBackend.backend
        val sample = app.resources.openRawResource(R.raw.placeholder).use { it.readBytes() }
        backend.putFile("sample-1.gif", sample)
        backend.putFile("sample-2.gif", sample)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val host = AppContext(activity) { activity }
        host.createModules(ExpoModulesPackageList.getModulesList())

        val service = Robolectric.buildService(LorlevexWallpaperService::class.java).create()
        val (_, holder) = attachEngine(service.get(), preview = false)
        loadSku("SAMPLE", Fixtures.allDay("morning"), mapOf("morning" to Group("normal", "sample-1.gif", listOf("sample-2.gif"))), backend.filesBaseUrl)
        val end = System.currentTimeMillis() + 20_000
        while (backend.events.none { it.type == "PLAY_BEGIN" } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val video = backend.events.firstOrNull { it.type == "PLAY_BEGIN" }?.addition?.jsonObject?.get("file")?.jsonPrimitive?.content

        println("Application: ${app.javaClass.name}")
        println("Main screen: ${activity.javaClass.name}, React component \"${root.tag}\"")
        println("Expo modules: ${host.moduleNames.joinToString()}")
        println("Live wallpaper: playing ${video ?: "nothing"}, ${holder.frames} frames drawn")
        println("Backend events: ${backend.events.joinToString { it.type }}")
        service.destroy()
    }
}
