/*
 * Robolectric tests of the data layer. They cover StateRepository's saved values and its fallback
 * to manifest meta-data, reading latitude and longitude from a saved place, and FetchCache's
 * reuse, restore from disk, retry after failure and joining of fetches. They also cover how
 * ScheduleRepository picks the current and next video.
 */
package app.cache

import com.lorlevex.picaaland.lib.data.CombinedVideoGroup
import com.lorlevex.picaaland.lib.data.VideoInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Fixtures
import testsupport.Fixtures.Group
import testsupport.loadSku
import testsupport.offMain

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Test
    fun preferencesAreSavedAndUnsetOnesFallBackToMetaData() = runBlocking {
        StateRepository.saveSku("SKU-P")
        StateRepository.saveEnv("prod")
        StateRepository.savePlaying("a.gif")
        StateRepository.saveTimestamp()
        assertEquals("SKU-P", StateRepository.fetchSku())
        assertEquals("prod", StateRepository.fetchEnv())
        assertEquals("a.gif", StateRepository.fetchPlaying())
        assertTrue(System.currentTimeMillis() - StateRepository.fetchLastInteractionTime()!! < 60_000)

        // With the saved env cleared, fetchEnv falls back to the meta-data entry DefaultPrefsEnv.
        DefaultPreferences.metaData!!.putString("DefaultPrefsEnv", "staging")
        DefaultPreferences.putValue(PreferenceKeys.envKey, null)
        assertEquals("staging", StateRepository.fetchEnv())
    }

    @Test
    fun latLngIsReadFromThePlace() = runBlocking {
        StateRepository.savePlace("""{"latlng":"37774900,-122419400"}""")
        // The stored integers are millionths of a degree: 37774900 / 1000000 = 37.7749 and
        // -122419400 / 1000000 = -122.4194.
        assertEquals(37.7749 to -122.4194, StateRepository.fetchLatLng())
        // Three parts, a non-numeric part, a missing latlng key and text that isn't JSON each give
        // null. The place string doubles as the assertion message.
        for (place in listOf("""{"latlng":"1,2,3"}""", """{"latlng":"north,-1"}""", """{}""", "not json")) {
            StateRepository.savePlace(place)
            assertNull(place, StateRepository.fetchLatLng())
        }
    }

    @Test
    fun cacheReusesItsValueRestoresAfterRestartAndRetriesAfterFailure() = runBlocking {
        var calls = 0
        var fail = false
        val gate = CompletableDeferred<Unit>()
        // Each cache made here uses the same key, so a second one stands for the app after a
        // restart. The loader counts its calls, and while fail is set it waits on gate before
        // throwing, so answers can be checked while a fetch is still open.
        fun newCache() = FetchCache(
            keyOf = { "key" },
            loader = { _: String -> calls++; if (fail) gate.await().let { error("down") } else "v$calls" },
            keySerializer = String.serializer(),
            valueSerializer = String.serializer(),
        )
        val cache = newCache()
        // Both calls give v1 after a single loader call, so load reuses the cached value.
        assertEquals("v1", cache.getCached()!!.getOrNull())
        assertEquals("v1", cache.load()!!.getOrNull())
        assertEquals(1, calls)

        // A new cache (the app restarted) answers from disk while its own fetch fails.
        fail = true
        val restarted = newCache()
        assertEquals("v1", restarted.load()!!.getOrNull())
        gate.complete(Unit)
        // Once the gate opens, the fetch fails and the cached result becomes that failure.
        assertTrue(restarted.getCached()!!.isFailure)
        // After a failure a load waits for a new fetch instead of answering the failure.
        fail = false
        val retried = restarted.load()!!.getOrNull()
        // calls grew with each fetch, so the expected value carries whatever number the new fetch
        // got.
        assertEquals("v$calls", retried)
    }

    @Test
    fun loadWaitsForTheFetchOfAFirstOrChangedKey() = runBlocking {
        // keyOf reads this variable on each load, so changing it below changes the cache key.
        var key = "a"
        val gate = CompletableDeferred<Unit>()
        val cache = FetchCache(
            keyOf = { key },
            loader = { k: String -> gate.await(); "value of $k" },
            keySerializer = String.serializer(),
            valueSerializer = String.serializer(),
        )
        // The second load joins the fetch that the first started.
        val loads = List(2) { async(start = CoroutineStart.UNDISPATCHED) { cache.load() } }
        // UNDISPATCHED runs both loads up to their first suspension before the gate opens, so both
        // wait on one open fetch.
        gate.complete(Unit)
        assertEquals(listOf("value of a", "value of a"), loads.map { it.await()!!.getOrNull() })
        key = "b"
        // A changed key makes load fetch again instead of answering the old key's value.
        assertEquals("value of b", cache.load()!!.getOrNull())
    }

    @Test
    fun currentAndNextVideoFollowTheStoredFile() {
        // g1's stand-by is missing from the manifest, so its last click video has no next one in it.
        loadSku("SKU-NEXT", Fixtures.allDay("g1", "g2"), mapOf(
            "g1" to Group("normal", "missing", listOf("a", "b")),
            "g2" to Group("normal", "missing", listOf("c")),
        ))
        // Sets or clears the stored playing file off the main thread, then returns the picked
        // group's name and file.
        fun pick(stored: String?, next: Boolean): Pair<String, String>? = offMain {
            if (stored == null) DefaultPreferences.putValue(PreferenceKeys.playingKey, null) else StateRepository.savePlaying(stored)
            val pair: Pair<CombinedVideoGroup, VideoInfo>? =
                if (next) ScheduleRepository.pickNextVideo() else ScheduleRepository.pickCurrentVideo()
            pair?.let { it.first.name to it.second.file }
        }
        // With nothing stored, the current video is g1's first file. Next then walks a, b, c and
        // wraps from c back to g1's a.
        assertEquals("g1" to "a", pick(null, next = false))
        assertEquals("g2" to "c", pick("c", next = false))
        assertEquals("g1" to "b", pick("a", next = true))
        assertEquals("g2" to "c", pick("b", next = true))
        assertEquals("g1" to "a", pick("c", next = true))

        loadSku("SKU-ONE", Fixtures.allDay("g1"), mapOf("g1" to Group("normal", "missing", listOf("a", "b"))))
        // With a single group, the file after its last one, b, wraps to its first, a.
        assertEquals("g1" to "a", pick("b", next = true))
    }
}
