package app.cache

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.functions.functions
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The app's one backend client, made on first use from the manifest's meta-data entries
 * BackendUrl and BackendAnonKey.
 */
object SupabaseManager {
    private val supabaseClient: SupabaseClient by lazy {
        val metaData = DefaultPreferences.metaData
        createSupabaseClient(
            supabaseUrl = metaData?.getString("BackendUrl").orEmpty(),
            supabaseKey = metaData?.getString("BackendAnonKey").orEmpty(),
        ) {
            httpEngine = CIO.create()
            install(Auth) {
                // The session lasts as long as the process; the app has no sign-in of its own.
                sessionManager = MemorySessionManager()
            }
            install(Functions)
        }
    }
    private val signInLock = Mutex()

    fun getClient(): SupabaseClient = supabaseClient

    /**
     * Signs in anonymously first when there is no session yet; null when that fails.
     */
    suspend fun getAccessToken(): String? {
        signInLock.withLock {
            if (supabaseClient.auth.currentSessionOrNull() == null) {
                runCatching { supabaseClient.auth.signInAnonymously() }
            }
        }
        return supabaseClient.auth.currentAccessTokenOrNull()
    }

    /**
     * The signed-in user's id while a session is there, null otherwise.
     */
    fun observeSessionStatus(): Flow<String?> = supabaseClient.auth.sessionStatus
        .map { (it as? SessionStatus.Authenticated)?.session?.user?.id }
        .distinctUntilChanged()

    suspend fun logEvent(type: String, addition: JsonElement?) {
        supabaseClient.functions.invoke(
            "log-event",
            buildJsonObject {
                put("type", type)
                if (addition != null) put("addition", addition)
            }
        )
    }
}
