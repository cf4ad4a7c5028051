/*
 * Robolectric tests of SupabaseManager and the SKU helpers against TestBackend. They cover per-SKU
 * play data and manifests, anonymous sign-in, recovery from expired tokens, a manifest that isn't
 * JSON, and event logging. The groups map is the group data every loadSku call here receives.
 */
package app.cache

import io.github.jan.supabase.exceptions.NotFoundRestException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Fixtures
import testsupport.Fixtures.Group
import testsupport.TestBackend
import testsupport.loadSku
import testsupport.failSku

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private val backend = TestBackend.backend
    private val groups = mapOf("g1" to Group("normal", "a.gif"), "c1" to Group("charging", "b.gif"))

    @Test
    fun playdataAndManifestArriveForEachSkuAfterAnonymousSignIn() {
        val first = loadSku("SKU-A", Fixtures.allDay("g1"), groups)
        assertEquals(listOf("g1"), first.schedules.single().candidateVideoList.map { it.name })
        // c1 is not in this SKU's schedule, yet it appears among the specials.
        assertEquals(listOf("c1"), first.specials.values.flatten().map { it.name })
        val second = loadSku("SKU-B", Fixtures.allDay("c1", "g1"), groups)
        assertEquals(listOf("c1", "g1"), second.schedules.single().candidateVideoList.map { it.name })

        runBlocking {
            assertNotNull(SupabaseManager.getAccessToken())
            assertNotNull(SupabaseManager.observeSessionStatus().first())
        }
        // An SKU the backend does not know fails with NotFoundRestException.
        assertTrue(failSku("SKU-UNKNOWN") is NotFoundRestException)
    }

    @Test
    fun anUnauthorizedFetchRefreshesTheSessionAndRetries() {
        val before = runBlocking { SupabaseManager.getAccessToken() }
        // After the tokens expire, the load still succeeds and the access token changes, which
        // shows the fetch got a new session and retried.
        backend.expireAccessTokens()

        loadSku("SKU-RETRY", Fixtures.allDay("g1"), groups)

        assertNotEquals(before, runBlocking { SupabaseManager.getAccessToken() })
    }

    @Test
    fun aManifestThatIsNotJsonFailsTheFetch() {
        backend.putSku("SKU-HTML", Fixtures.allDay("g1"), "<html>maintenance</html>")
        assertTrue(failSku("SKU-HTML") is SerializationException)
    }

    @Test
    fun eventsArriveInOrder() = runBlocking {
        SupabaseManager.getAccessToken()
        val userId = SupabaseManager.observeSessionStatus().first()
        SupabaseManager.logEvent("FIRST", buildJsonObject { put("n", JsonPrimitive(1)) })
        SupabaseManager.logEvent("SECOND", null)

        // The last two recorded events keep the order of the calls and carry the anonymous
        // session's user id. The null addition arrives as no addition.
        val (first, second) = backend.events.takeLast(2)
        assertEquals("FIRST", first.type)
        assertEquals(buildJsonObject { put("n", JsonPrimitive(1)) }, first.addition)
        assertEquals(userId, first.userId)
        assertEquals("SECOND" to null, second.type to second.addition)
    }
}
