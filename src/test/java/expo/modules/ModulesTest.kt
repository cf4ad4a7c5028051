/*
 * Calls the Expo modules through AppContext.callFunction under Robolectric and records every event
 * they send. The wallpaper module is driven through a started picker activity, onActivityResult
 * and a WallpaperManager shadow whose clearWallpaper clears the live wallpaper. The audio module
 * is checked for permissions, for recording that streams PCM events, for a start right after a
 * stop, and for URL playback with MediaPlayer. Device-state broadcasts must send the special video
 * of the matching type once loadSku has loaded charging and music groups. Async functions return a
 * Deferred that awaited blocks on.
 */
package expo.modules

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import audiomodule.NativePcmRecorder
import com.lorlevex.paper.wallpaper.LorlevexWallpaperService
import com.lorlevex.picaaland.lib.data.CombinedVideoGroup
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowWallpaperManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.Fixtures
import testsupport.Fixtures.Group
import testsupport.loadSku
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** Robolectric's host keeps the live wallpaper through clearWallpaper; the system's clears it. */
@Implements(WallpaperManager::class)
class ClearingWallpaperManager : ShadowWallpaperManager() {
    /**
     * Sets the static wallpaperInfo field of ShadowWallpaperManager to null by reflection, so
     * later reads of wallpaperInfo give null.
     */
    @Implementation
    fun clearWallpaper() = ReflectionHelpers.setStaticField(ShadowWallpaperManager::class.java, "wallpaperInfo", null)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClearingWallpaperManager::class])
class ModulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a var, so the wallpaper test can set it to null; the AppContext lambda reads it on
     * each call, so modules then see no current activity.
     */
    private var activity: Activity? = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each entry holds the module name, the event name and the body; appends are synchronized
     * because events can come from background threads.
     */
    private val events = mutableListOf<Triple<String, String, Map<String, Any?>?>>()
    /**
     * eventListener is set before createModules, so events sent while the modules are created are
     * also recorded.
     */
    private val host = AppContext(app) { activity }.apply {
        eventListener = { module, name, body -> synchronized(events) { events += Triple(module, name, body) } }
        createModules(ExpoModulesPackageList.getModulesList())
    }

    private fun call(module: String, function: String, vararg args: Any?) = host.callFunction(module, function, *args)

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any?.awaited(): T = runBlocking { (this@awaited as Deferred<Any?>).await() as T }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // The condition runs while holding the events lock, so no append changes the list while it
        // is read.
        while (!synchronized(events) { condition() }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun wallpaperModuleSetsChecksAndClearsTheLiveWallpaper() {
        val wallpaperManager = WallpaperManager.getInstance(app)
        assertEquals(false, call("LorlevexWallpaper", "isWallpaperSet"))

        val pending = call("LorlevexWallpaper", "startSettingWallpaper") as Deferred<*>
        // The module must have started the picker for a result on the current activity, and the
        // shadow records that start.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.action)
        // The result further down has to repeat this request code, 1111, before the pending call
        // resolves.
        assertEquals(1111, started.requestCode)
        val component = ComponentName(app, LorlevexWallpaperService::class.java)
        assertEquals(component, started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))

        // A result with another request code, 42, must leave the pending call unresolved.
        host.onActivityResult(activity!!, 42, Activity.RESULT_OK, null)
        assertFalse(pending.isCompleted)
        // Granting the permission and setting the component acts as the user's choice in the
        // picker, before the matching result arrives.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        wallpaperManager.setWallpaperComponent(component)
        host.onActivityResult(activity!!, 1111, Activity.RESULT_OK, null)
        // The resolved Bundle carries the result code and whether the wallpaper is now set.
        val result: Bundle = pending.awaited()
        assertEquals(Activity.RESULT_OK, result.getInt("resultCode"))
        assertTrue(result.getBoolean("isWallpaperSet"))
        assertEquals(true, call("LorlevexWallpaper", "isWallpaperSet"))

        // wallpaperInfo is expected to be null afterwards, which is the state the shadowed
        // clearWallpaper leaves.
        call("LorlevexWallpaper", "stopWallpaperService")
        assertNull(wallpaperManager.wallpaperInfo)

        activity = null
        // With no current activity, the call still returns a Deferred, and that Deferred fails
        // with MissingActivity instead of the call throwing.
        val failed = call("LorlevexWallpaper", "startSettingWallpaper") as Deferred<*>
        assertTrue(runCatching { failed.awaited<Any?>() }.exceptionOrNull() is Exceptions.MissingActivity)
        host.reactContext = null
        // Without a React context, even the synchronous isWallpaperSet call throws
        // ReactContextLost directly.
        assertThrows(Exceptions.ReactContextLost::class.java) { call("LorlevexWallpaper", "isWallpaperSet") }
    }

    @Test
    fun recordingStreamsPcmEventsAfterThePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // The status reads denied first; after the grant, the request resolves as granted.
        assertEquals("denied", call("LorlevexAudioModule", "getRecordingPermissionsAsync").awaited<Map<String, Any>>()["status"])
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(true, call("LorlevexAudioModule", "requestRecordingPermissionsAsync").awaited<Map<String, Any>>()["granted"])

        val chunk = ByteArray(1024) { it.toByte() }
        // Each read copies the requested size from chunk to the given offset and reports all of it
        // as read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                chunk.copyInto(audioData, offset, 0, size)
                return size
            }
        })
        // A stop before any start and a second start while already recording must both resolve
        // without error.
        call("LorlevexAudioModule", "stopRecording").awaited<Any?>()
        call("LorlevexAudioModule", "startRecording", emptyMap<String, Any>()).awaited<Any?>()
        call("LorlevexAudioModule", "startRecording", emptyMap<String, Any>()).awaited<Any?>()
        waitFor("PCM data") { events.any { it.second == "onPcmData" } }
        call("LorlevexAudioModule", "stopRecording").awaited<Any?>()

        val body = synchronized(events) { events.first { it.second == "onPcmData" }.third!! }
        // The very first recorded event comes from LorlevexAudioModule.
        assertEquals("LorlevexAudioModule", events.first().first)
        assertTrue(chunk.contentEquals(Base64.decode(body["data"] as String, Base64.NO_WRAP)))
        // 512 frames of 16-bit mono audio are 1,024 bytes, the size of chunk, which is why one
        // event's data decodes to exactly chunk.
        assertEquals(listOf(24000, 1, 512, 16), listOf("sampleRate", "channelCount", "frameCount", "bitsPerSample").map(body::get))
        // A recorder with a negative sample rate throws IllegalStateException from startRecording.
        assertThrows(IllegalStateException::class.java) { NativePcmRecorder(sampleRate = -1).startRecording() }
    }

    @Test
    fun aStartRightAfterAStopRecordsUntilTheModuleIsDestroyed() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The first read stalls, so the stop waits out its timeout for the recording thread.
        val reads = AtomicInteger()
        val stalled = CountDownLatch(1)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // Only the first read waits on stalled, which this test never counts down; later
                // reads take 5 ms each, so a live recording keeps counting up.
                if (reads.incrementAndGet() == 1) stalled.await() else Thread.sleep(5)
                return size
            }
        })
        // Samples the read count, waits 100 ms and reports whether it grew; at 5 ms per read a
        // live recording adds many reads in that time.
        fun readsGoOn(): Boolean = reads.get().let { before -> Thread.sleep(100); reads.get() > before }

        call("LorlevexAudioModule", "startRecording", emptyMap<String, Any>()).awaited<Any?>()
        waitFor("the first read") { reads.get() > 0 }
        // The stop runs on its own thread, so the new start can be issued 300 ms later while the
        // stop is still waiting.
        val stop = thread { call("LorlevexAudioModule", "stopRecording").awaited<Any?>() }
        Thread.sleep(300)
        call("LorlevexAudioModule", "startRecording", emptyMap<String, Any>()).awaited<Any?>()
        stop.join()
        // After the older stop returns, the newer recording must still be reading.
        assertTrue(readsGoOn())

        host.destroy()
        // Destroying the host must end the recording that survived the stop.
        assertFalse(readsGoOn())
    }

    @Test
    fun playbackPlaysUrlSourcesAndStops() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val uri = "https://cdn.example/song.mp3"
        // Robolectric's MediaPlayer needs media info registered for the URL's data source, here
        // 1,000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), ShadowMediaPlayer.MediaInfo(1000, 0))

        // A source of type file and a url source without uri both resolve without creating a
        // player.
        call("LorlevexAudioModule", "startPlayback", mapOf("type" to "file", "uri" to uri), emptyMap<String, Any>()).awaited<Any?>()
        call("LorlevexAudioModule", "startPlayback", mapOf("type" to "url"), emptyMap<String, Any>()).awaited<Any?>()
        assertEquals(0, players.size)
        // A url source with a uri creates the one player, and the loop option makes it loop.
        call("LorlevexAudioModule", "startPlayback", mapOf("type" to "url", "uri" to uri), mapOf("loop" to true)).awaited<Any?>()
        // Idling the main looper lets the player's preparation finish, after which it must be
        // playing.
        shadowOf(Looper.getMainLooper()).idle()
        val player = players.single()
        assertTrue(player.isPlaying && player.isLooping)

        call("LorlevexAudioModule", "stopPlayback").awaited<Any?>()
        // Stopping must release the player, leaving its shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)

        // Destroying the module, as a reload does, releases a player that still plays.
        call("LorlevexAudioModule", "startPlayback", mapOf("uri" to uri), emptyMap<String, Any>()).awaited<Any?>()
        shadowOf(Looper.getMainLooper()).idle()
        host.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
    }

    @Test
    fun deviceStateBroadcastsSendTheSpecialVideoOfTheirType() {
        loadSku("SKU-EVENTS", Fixtures.allDay("g1"), mapOf(
            "g1" to Group("normal", "a.gif"), "ch" to Group("charging", "b.gif"), "mu" to Group("music", "c.gif"),
        ))
        // Collects the type field of each onSpecialVideo body in arrival order.
        fun specials() = events.filter { it.second == "onSpecialVideo" }.map { it.third!!["type"] }
        fun broadcast(action: String) {
            app.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Gives background work 300 ms of real time while idling the main looper, so any late
        // extra event shows up before counting.
        fun settle() = repeat(30) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))

        broadcast(Intent.ACTION_POWER_CONNECTED)
        waitFor("the charging video") { specials() == listOf("charging") }
        // With music inactive, becoming noisy and a low battery must send nothing; the headset
        // plug with music active sends the music video.
        audio.setIsMusicActive(false)
        broadcast(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        broadcast(Intent.ACTION_BATTERY_LOW)
        audio.setIsMusicActive(true)
        broadcast(Intent.ACTION_HEADSET_PLUG)
        waitFor("the music video") { specials().size == 2 }
        settle()
        assertEquals(listOf("charging", "music"), synchronized(events) { specials() })
        // The last event recorded carries the combined group for the music timing, mu.
        assertEquals("mu", (events.last().third!!["group"] as CombinedVideoGroup).name)

        host.destroy()
        // After destroy, a power connection must send no event, so the count stays at 2.
        broadcast(Intent.ACTION_POWER_CONNECTED)
        settle()
        assertEquals(2, synchronized(events) { specials().size })
    }
}
