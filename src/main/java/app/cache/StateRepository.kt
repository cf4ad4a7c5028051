package app.cache

import app.parsing.PlaceParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.datetime.Clock
import kotlinx.serialization.json.jsonPrimitive

object StateRepository : StateStore {
    
    /**
     * Each flow reads one preference key: primary envKey, secondary currentSkuKey, tertiary
     * playingKey, default analyticsMetadataKey. Each is built on first access and then reused.
     */
    val primaryStore: Flow<String?> by lazy { createPrimaryStore() }
    val secondaryStore: Flow<String?> by lazy { createSecondaryStore() }
    val tertiaryStore: Flow<String?> by lazy { createTertiaryStore() }
    private val quaternaryStore: Flow<Long?> by lazy { createQuaternaryStore() }
    val defaultStore: Flow<String?> by lazy { createDefaultStore() }

    private fun createDefaultStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.analyticsMetadataKey)
    }

    private fun createSecondaryStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.currentSkuKey)
    }

    private fun createQuaternaryStore(): Flow<Long?> {
        return DefaultPreferences.getLongFlow(PreferenceKeys.lastInteractionTimeKey)
    }

    private fun createTertiaryStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.playingKey)
    }

    private fun createPrimaryStore(): Flow<String?> {
        return DefaultPreferences.getStringFlow(PreferenceKeys.envKey)
    }

    /**
     * Fetches the saved place.
     * @return The place JSON, null if none is saved.
     */
    suspend fun fetchDefault(): String? {
        return DefaultPreferences.getString(PreferenceKeys.analyticsMetadataKey)
    }

    /**
     * Fetches the saved SKU.
     * @return The SKU, null if none is saved.
     */
    suspend fun fetchSecondary(): String? {
        return DefaultPreferences.getString(PreferenceKeys.currentSkuKey)
    }

    /**
     * Fetches the saved primary value.
     * @return The primary value, null if none is saved.
     */
    suspend fun fetchPrimary(): String? {
        return DefaultPreferences.getString(PreferenceKeys.envKey)

    }

    /**
     * Fetches the saved timestamp in epoch milliseconds.
     * @return The saved timestamp, null if none is saved.
     */
    suspend fun fetchQuaternary(): Long? {
        return DefaultPreferences.getLong(PreferenceKeys.lastInteractionTimeKey)
    }

    /**
     * Reads the "latlng" field of the saved place and divides both parts by 1e6.
     * @return The lat/lng pair, null if it is missing or malformed.
     */
    suspend fun fetchLatLng(): Pair<Double, Double>? {
        // runCatching turns a parse failure or a non-primitive "latlng" element into null.
        return runCatching {
            // Uses the first emission of defaultStore, the same key fetchDefault reads.
            val placeJson = defaultStore.first()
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
     * Fetches the activity state
     * @return the activity state
     */
    suspend fun fetchTertiary(): String? {
        return DefaultPreferences.getString(PreferenceKeys.playingKey)
    }

    /**
     * Saves a new place.
     * @param place - JSON string representation of a place.
     */
    suspend fun saveDefault(place: String) {
        // Same key read by fetchDefault, defaultStore and fetchLatLng.
        DefaultPreferences.putValue(PreferenceKeys.analyticsMetadataKey, place)
    }

    suspend fun saveSecondary(sku: String) {
        DefaultPreferences.putValue(PreferenceKeys.currentSkuKey, sku)
    }

    /**
     * Saves a new primary value.
     */
    suspend fun savePrimary(game: String) {
        DefaultPreferences.putValue(PreferenceKeys.envKey, game)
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
     * Saves the activity state.
     * @param status A string representation of an activity state.
     */
    suspend fun saveTertiary(status: String) {
        DefaultPreferences.putValue(PreferenceKeys.playingKey, status)
    }
}
