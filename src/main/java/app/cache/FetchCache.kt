package app.cache

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import ya.StableHash
import java.nio.charset.StandardCharsets

/**
 * Keeps the current value for a key, restores it from saved state, and prevents duplicate fetches.
 */
class FetchCache<K, V>(
    private val keyOf: suspend () -> K?,
    private val loader: suspend (K) -> V,
    private val keySerializer: KSerializer<K>,
    private val valueSerializer: KSerializer<V>,
    private val scope: CoroutineScope = AppContextHolder.INSTANCE.ioScope,
) {
    private val logTag = "ExampleLibWhatState"

    // A fetch started for the same key within this window is reused instead of starting a new one.
    private val maxAgeMillis = 5 * 60 * 1000L
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }
    private val mutex = Mutex()
    private val state = MutableStateFlow<Result<V?>>(Result.success(null))
    /**
     * drop(1) skips the value current at collection time. Failures unwrap to null, so a failure
     * after a null value emits nothing.
     */
    val valueFlow: Flow<V?> = UnwrapFlow(state.drop(1)).distinctUntilChanged()

    private var pendingFetch: Deferred<Result<V?>?>? = null
    private var cachedKey: String? = null
    private var lastFetchMillis: Long? = null

    /**
     * Pads to at least 16 hex digits, so "ff" becomes "00000000000000ff".
     */
    private fun hashKey(key: K): String =
        StableHash
            .hash(json.encodeToString(keySerializer, key))
            .toString(16)
            .padStart(16, '0')

    private suspend fun awaitFetched(fetch: Deferred<Result<V?>?>?): Result<V?>? {
        // Return cached success untouched; only join in-flight fetch when no success yet.
        val current = state.value
        // Callers pass here only when the held value is this key's. Only after a failure does it
        // wait for the fetch.
        if (current.isSuccess) return current
        return fetch?.await()
    }

    suspend fun load(): Result<V?>? {
        val key = keyOf()
        if (key == null) {
            clear()
            return null
        }

        // A key that cannot be serialized is treated like a missing key.
        val hashedKey = runCatching { hashKey(key) }.getOrElse {
            clear()
            return null
        }

        restore(hashedKey)

        val now = System.currentTimeMillis()
        // Reuse holds only for the same hashed key within 300000 ms of the last start. A load at
        // +299999 ms reuses; one at +300000 ms fetches again.
        val useCache = mutex.withLock { cachedKey == hashedKey && lastFetchMillis?.let { now - it < maxAgeMillis } == true }
        if (useCache) {
            // A pending fetch for this key is joined, since the held value may still be an
            // earlier key's. If none is pending and the state is a failure, this yields null and a
            // new fetch starts below.
            val pending = mutex.withLock { pendingFetch }
            (pending?.await() ?: awaitFetched(null))?.let { return it }
        }

        // The held value answers at once only when it is this key's (fetched or restored);
        // otherwise, as on a first load or after the key changed, the new fetch is awaited.
        val heldForKey = mutex.withLock { cachedKey == hashedKey }
        val fetch = startFetch(key, hashedKey)
        return if (heldForKey) awaitFetched(fetch) else fetch.await()
    }

    suspend fun getCached(): Result<V?>? {
        val key = keyOf()
        if (key == null) {
            clear()
            return null
        }

        val hashedKey = runCatching { hashKey(key) }.getOrElse {
            clear()
            return null
        }

        restore(hashedKey)
        // Joins any pending fetch regardless of its key or age. Unlike load, it always waits for a
        // fetch result.
        val fetch = mutex.withLock { pendingFetch } ?: startFetch(key, hashedKey)
        return fetch.await()
    }

    private suspend fun clear() {
        mutex.withLock {
            // A failure stays visible after clearing. Nulling pendingFetch stops an in-flight
            // fetch from publishing.
            if (state.value.isSuccess) {
                state.value = Result.success(null)
            }
            pendingFetch = null
            cachedKey = null
            lastFetchMillis = null
        }
    }

    private suspend fun restore(key: String) {
        if (mutex.withLock { cachedKey == key }) return

        val bytes = StateCache.readState(key) ?: return
        // Unreadable saved state, or state that decodes to null, is ignored.
        val decoded = runCatching { json.decodeFromString(valueSerializer, bytes.toString(StandardCharsets.UTF_8)) }.getOrNull() ?: return

        val changed = mutex.withLock {
            // Set even when unchanged, so later restores for this key skip the read.
            cachedKey = key
            decoded != state.value.getOrNull()
        }
        if (changed) {
            Log.d(logTag, "Restored value for key=$key from cache, bytes=${bytes.size}")
            state.value = Result.success(decoded)
        }
    }

    private suspend fun store(value: V, key: String) {
        val encoded = runCatching { json.encodeToString(valueSerializer, value).toByteArray(StandardCharsets.UTF_8) }.getOrNull()
        StateCache.writeState(encoded, key)
    }

    private suspend fun startFetch(key: K, hashedKey: String): Deferred<Result<V?>?> {
        Log.d(logTag, "Running fetch for key=$key")
        // The fetch starts lazily so that pendingFetch is assigned before its body runs; otherwise
        // the body could compare itself to the previous slot and drop its own result.
        val deferred = scope.async(start = CoroutineStart.LAZY) {
            // Each fetch owns itself so stale completions cannot overwrite newer work.
            val owner = coroutineContext[Job]
            val result = runCatching {
                val value = loader(key)
                val shouldStore = mutex.withLock {
                    // Only the fetch still held in pendingFetch publishes and stores its value.
                    // After clear() or a newer startFetch, the result only reaches its own
                    // awaiters.
                    if (pendingFetch == owner) {
                        state.value = Result.success(value)
                        Log.d(logTag, "Fetched value, storing value for key=$key")
                        true
                    } else false
                }
                if (shouldStore) {
                    store(value, hashedKey)
                }
                Result.success(value)
            }.getOrElse { error ->
                val failure = Result.failure<V?>(error)
                val shouldReport = mutex.withLock {
                    if (pendingFetch == owner) {
                        state.value = failure
                        true
                    } else false
                }
                if (shouldReport) {
                    Log.w(logTag, "Failed to fetch value for key=$key -> ${error.message}", error)
                }
                failure
            }
            // Completion clears the active slot so the next request can start fresh.
            mutex.withLock {
                if (pendingFetch == owner) pendingFetch = null
            }
            result
        }

        mutex.withLock {
            pendingFetch = deferred
            cachedKey = hashedKey
            lastFetchMillis = System.currentTimeMillis()
        }
        deferred.start()
        return deferred
    }

    private class UnwrapFlow<V>(private val upstream: Flow<Result<V?>>) : Flow<V?> {
        override suspend fun collect(collector: FlowCollector<V?>) {
            // Preserve backpressure and just unwrap Result into a plain value stream.
            upstream.collect(object : FlowCollector<Result<V?>> {
                override suspend fun emit(value: Result<V?>) {
                    collector.emit(value.getOrNull())
                }
            })
        }
    }
}
