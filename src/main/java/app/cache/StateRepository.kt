package app.cache

import app.parsing.PlaceParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.datetime.Clock
import kotlinx.serialization.json.jsonPrimitive

object StateRepository : StateStore {
    
    /**
     * Each flow reads the preference key of its name; the place's key is analyticsMetadataKey.
     * Each is built on first access and then reused.
     */
    val envStore: Flow<String?> by lazy { createEnvStore() }
    val skuStore: Flow<String?> by lazy { createSkuStore() }
    val playingStore: Flow<String?> by lazy { createPlayingStore() }
    private val lastInteractionTimeStore: Flow<Long?> by lazy { createLastInteractionTimeStore() }
    val placeStore: Flow<String?> by lazy { createPlaceStore() }

    private fun createPlaceStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.analyticsMetadataKey)
    }

    private fun createSkuStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.currentSkuKey)
    }

    private fun createLastInteractionTimeStore(): Flow<Long?> {
        return DefaultPreferences.getLongFlow(PreferenceKeys.lastInteractionTimeKey)
    }

    private fun createPlayingStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.playingKey)
    }

    private fun createEnvStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.envKey)
    }

    /**
     * Fetches the saved place.
     * @return The place JSON, null if none is saved.
     */
    suspend fun fetchPlace(): String? {
        return DefaultPreferences.getString(PreferenceKeys.analyticsMetadataKey)
    }

    /**
     * Fetches the saved SKU.
     * @return The SKU, null if none is saved.
     */
    suspend fun fetchSku(): String? {
        return DefaultPreferences.getString(PreferenceKeys.currentSkuKey)
    }

    /**
     * Fetches the saved environment.
     * @return The environment, null if none is saved.
     */
    suspend fun fetchEnv(): String? {
        return DefaultPreferences.getString(PreferenceKeys.envKey)

    }

    /**
     * Fetches the saved timestamp in epoch milliseconds.
     * @return The saved timestamp, null if none is saved.
     */
    suspend fun fetchLastInteractionTime(): Long? {
        return DefaultPreferences.getLong(PreferenceKeys.lastInteractionTimeKey)
    }

    /**
     * Reads the "latlng" field of the saved place and divides both parts by 1e6.
     * @return The lat/lng pair, null if it is missing or malformed.
     */
    suspend fun fetchLatLng(): Pair<Double, Double>? {
        // runCatching turns a parse failure or a non-primitive "latlng" element into null.
        return runCatching {
            // Uses the first emission of placeStore, the same key fetchPlace reads.
            val placeJson = placeStore.first()
            val parsed = placeJson?.let { PlaceParser.parse(it) }
            // Expects exactly two comma-separated numbers scaled by one million, e.g.
            // "37774900,-122419400" gives (37.7749, -122.4194). Any other count of parts gives
            // null.
            parsed?.get("latlng")?.jsonPrimitive?.content
                ?.split(",")
                ?.takeIf { it.size == 2 }
                ?.let { parts ->
                    val lat = parts[0].toDoubleOrNull()
                    val lng = parts[1].toDoubleOrNull()
                    if (lat != null && lng != null) {
                        Pair(lat / 1_000_000.0, lng / 1_000_000.0)
                    } else null
                }
        }.getOrNull()
    }

    /**
     * Fetches the file of the video last played
     * @return the video's file
     */
    suspend fun fetchPlaying(): String? {
        return DefaultPreferences.getString(PreferenceKeys.playingKey)
    }

    /**
     * Saves a new place.
     * @param place - JSON string representation of a place.
     */
    suspend fun savePlace(place: String) {
        // Same key read by fetchPlace, placeStore and fetchLatLng.
        DefaultPreferences.putValue(PreferenceKeys.analyticsMetadataKey, place)
    }

    suspend fun saveSku(sku: String) {
        DefaultPreferences.putValue(PreferenceKeys.currentSkuKey, sku)
    }

    /**
     * Saves a new environment.
     */
    suspend fun saveEnv(env: String) {
        DefaultPreferences.putValue(PreferenceKeys.envKey, env)
    }

    /**
     * Saves the current time in epoch milliseconds.
     */
    suspend fun saveTimestamp() {
        // Wall-clock epoch milliseconds, so a later device clock change can make stored times
        // jump.
        DefaultPreferences.putValue(PreferenceKeys.lastInteractionTimeKey, Clock.System.now().toEpochMilliseconds())
    }

    /**
     * Saves the video playing.
     * @param file The video's file.
     */
    suspend fun savePlaying(file: String) {
        DefaultPreferences.putValue(PreferenceKeys.playingKey, file)
    }
}
