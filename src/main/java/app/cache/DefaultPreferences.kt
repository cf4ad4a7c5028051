/*
 * Reads long and string preferences from the app's DataStore as flows and falls back to the
 * application's manifest meta-data when a key is unset; it also writes or removes values. Each
 * read wraps the DataStore data flow in a custom Flow. That flow's collector looks up the key in
 * every emitted snapshot and tries meta-data under "DefaultPrefs" plus the key name when the key
 * is unset. The suspend getters return the first resulting value.
 */
package app.cache

import android.content.pm.PackageManager
import android.os.Bundle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

private val Context.appDataStore get() = AppDataStoreKt.getAppDataStore(this)

object DefaultPreferences : AppScoped {
	// Lazy, so the package manager is queried at most once, and a null result is cached too.
	val metaData: Bundle? by lazy {
		loadMetaData()
	}

	private fun loadMetaData(): Bundle? {
		return try {
			val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
			ai.metaData
		} catch (e: Throwable) {
			null
		}
	}

	suspend fun getLong(key: Preferences.Key<Long>) = getLongFlow(key).first()
	// Drops repeated values, such as snapshots changed only by edits to other keys.
	fun getLongFlow(key: Preferences.Key<Long>): Flow<Long?> = LongDefaultFlow(
		context.appDataStore.data,
		key
	).distinctUntilChanged()


	suspend fun getString(key: Preferences.Key<String>) = getStringFlow(key).first()
	fun getStringFlow(key: Preferences.Key<String>): Flow<String?> = StringDefaultFlow(
		context.appDataStore.data,
		key
	).distinctUntilChanged()

	suspend fun <T> putValue(key: Preferences.Key<T>, value: T?) {
		context.appDataStore.edit {
			// Removing the key makes later reads fall back to the meta-data default.
			if (value == null) it.remove(key)
			else it[key] = value
		}
	}

	private class StringDefaultFlow(
		val flow: Flow<Preferences>,
		val key: Preferences.Key<String>
	) : Flow<String?> {
		override suspend fun collect(collector: FlowCollector<String?>) {
			flow.collect(
				StringDefaultCollector(
					collector,
					key
				)
			)
		}
	}

	// Falls back to the manifest meta-data entry "DefaultPrefs<key>" when the preference is unset
	private class StringDefaultCollector(
		val collector: FlowCollector<String?>,
		val key: Preferences.Key<String>
	) : FlowCollector<Preferences> {
		override suspend fun emit(value: Preferences) {
			var result = value[key]
			if (result == null) {
				result = metaData?.getString("DefaultPrefs" + key.name)
			}
			collector.emit(result)
		}
	}


	private class LongDefaultFlow(
		val flow: Flow<Preferences>,
		val key: Preferences.Key<Long>
	) : Flow<Long?> {
		override suspend fun collect(collector: FlowCollector<Long?>) {
			flow.collect(
				LongDefaultCollector(
					collector,
					key
				)
			)
		}
	}

	private class LongDefaultCollector(
		val collector: FlowCollector<Long?>,
		val key: Preferences.Key<Long>
	) : FlowCollector<Preferences> {
		override suspend fun emit(value: Preferences) {
			var result = value[key]
			if (result == null) {
				// Bundle.getLong returns 0 for a missing entry, so this emits 0 rather than null
				// unless metaData itself is null.
				result = metaData?.getLong("DefaultPrefs" + key.name)
			}
			collector.emit(result)
		}
	}
}
