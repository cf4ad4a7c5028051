/*
 * Loads a playdata JSON string and a manifest JSON string for the current SKU, caches the pair
 * under an access token and SKU key, and turns it into a CombinedPlaySchedule. Two coroutines
 * start at init: one re-reads the cache whenever the session status or SKU store emits, and the
 * other passes each cached value to the mapper. The public fetch methods either call load or read
 * the cache. They return null when the fetch result is a failure.
 */
package app.cache

import android.util.Log
import com.lorlevex.picaaland.lib.data.CombinedPlaySchedule
import com.lorlevex.picaaland.lib.data.Manifest
import com.lorlevex.picaaland.lib.data.Playdata
import com.lorlevex.picaaland.lib.data.TimingType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.exceptions.UnauthorizedRestException
import io.github.jan.supabase.functions.functions
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import app.schedule.ScheduleCombiner

object PlaydataRepository : AppScoped {

    /**
     * A Kotlin object runs its init block on first access, so these observers only start once
     * something touches the repository.
     */
    init {
        scope.launch {
            // The combine yields a pair only when both the session status and the SKU store
            // are non-null, but every emission, null or not, triggers getCached.
            SupabaseManager.observeSessionStatus().combine(StateRepository.skuStore) { a, b ->
                a?.let { a ->
                    b?.let {
                        a to b
                    }
                }
            }.collect {
                // Errors are swallowed here because an exception thrown inside collect would end
                // the coroutine and stop all later refreshes.
                runCatching {
                    fetcher.getCached()
                }
            }
        }
        scope.launch {
            fetcher.valueFlow.collect {
                runCatching {
                    // Wrapping this keeps bad JSON from cancelling the collector, so later cache
                    // values still reach the mapper.
                    mapper.update (it)
                }
            }
        }
    }

    /**
     * The lazy delegate delays reading mapper until first use, because mapper is declared further
     * down and is set after this point in the object's initialization order.
     */
    val playScheduleFlow: Flow<CombinedPlaySchedule?> by lazy { mapper.getFlow() }

    /**
     * The key is the access token paired with the SKU, and the loader reads only the SKU.
     */
    val fetcher: FetchCache<Pair<String, String>, Pair<String, String>> = FetchCache(
        keyOf = {
            val userId = SupabaseManager.getAccessToken()
            val sku = StateRepository.fetchSku()
            Log.d("DemolandLibPlaydataState", "Maybe fetch playdata for SKU: $sku, userId: $userId")
            if (userId != null && sku != null) userId to sku else null
        },
        loader = { (_, sku) ->
            val client = SupabaseManager.getClient()
            Log.d("DemolandLibPlaydataState", "Fetching playdata for SKU: $sku")
            Log.d("DemolandLibPlaydataState", "User location: ${StateRepository.fetchLatLng()}")
            val response = runCatching {
                // The SKU is sent as the function's JSON body under sku_id; the access token in
                // the key is not read here.
                client.functions.invoke("land-playdata", buildJsonObject { put("sku_id", sku) })
            }.getOrElse { error ->
                Log.w("DemolandLibPlaydataState", "Failed to fetch playdata", error)
                // An unauthorized response may come from an expired session, so refresh it before the retry
                if (error is UnauthorizedRestException) {
                    // A failed refresh is ignored. The retry below runs after any error, not only
                    // an unauthorized one, and an error from the retry propagates out of the
                    // loader.
                    runCatching {
                        Log.d("DemolandLibPlaydataState", "Try refreshing session")
                        client.auth.refreshCurrentSession()
                    }
                }
                Log.d("DemolandLibPlaydataState", "Retry fetching playdata for SKU: $sku")
                client.functions.invoke("land-playdata", buildJsonObject { put("sku_id", sku) })
            }
            val playdataJson = response.bodyAsText()
            val manifestJson = client.httpClient.httpClient.get((DefaultPreferences.metaData?.getString("ManifestBaseUrl") ?: "https://img-factory.example/land/manifests/") + sku + ".json") {
                // These headers ask the server and any proxy not to serve a stored copy of the
                // manifest.
                headers {
                    append(HttpHeaders.CacheControl, "no-cache, no-store, must-revalidate")
                    append(HttpHeaders.Pragma, "no-cache")
                    append(HttpHeaders.Expires, "0")
                }
            }.bodyAsText()
            if (!manifestJson.trim().startsWith("{")) {
                // A body that does not start with an opening brace cannot be a JSON object.
                Log.e("DemolandLibPlaydataState", "Invalid manifest string: $manifestJson")
                // The thrown exception makes this load fail instead of caching a bad manifest.
                throw SerializationException("\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
            }
            playdataJson to manifestJson
        },
        keySerializer = PairSerializer(String.serializer(), String.serializer()),
        valueSerializer = PairSerializer(String.serializer(), String.serializer())
    )

    val mapper: ValueMapper<Pair<String, String>?, CombinedPlaySchedule?> = ValueMapper(::buildSchedule)

    /**
     * A null pair maps to a null schedule, and decode errors from either string propagate to the
     * caller.
     */
    private fun buildSchedule(pair: Pair<String, String>?): CombinedPlaySchedule? =
        pair?.let { (playdataJson, manifestJson) ->
            val json = Json { configureJson(this) }

            val playdata = json.decodeFromString<Playdata>(playdataJson)
            val manifest = json.decodeFromString<Manifest>(manifestJson)

            ScheduleCombiner.combinePlaySchedule(playdata, manifest)
        }

    private fun configureJson(builder: JsonBuilder) {
        // Unknown fields in the playdata or manifest are skipped rather than rejected.
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
        builder.encodeDefaults = false
    }


    suspend fun fetchSchedules() =
        fetchCombinedSchedule()?.schedules

    suspend fun fetchCombinedSchedule(): CombinedPlaySchedule? {
        // On a failed result, null is returned and the mapper is not updated, so it keeps its last
        // schedule. A null result is passed through and maps to null.
        val result = fetcher.load()
        if (result != null && result.isFailure) {
            return null
        }
        return mapper.update(result?.getOrNull())
    }

    suspend fun fetchSchedulesForUser() : Any? {
        // This reads through getCached, where fetchCombinedSchedule calls load, but it applies the
        // same failure rule.
        val result = fetcher.getCached()
        if (result != null && result.isFailure) {
            return null
        }
        return mapper.update(result?.getOrNull())?.schedules
    }

    /**
     * The special schedule comes from the combined schedule built by fetchCombinedSchedule, so it
     * depends on that same load.
     */
    suspend fun fetchSpecialSchedule(timingType: TimingType) =
        fetchCombinedSchedule()?.getSpecial(timingType)
}
