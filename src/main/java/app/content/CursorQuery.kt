package app.content

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Provides a type-safe convenience wrapper that can be used to extract a single value
 * from a cursor with no suspension points.
 */
abstract class CursorQuery {
  /**
   * Query into an optional value of type [T].
   */
  companion object {
    @JvmStatic
    suspend fun <T> query(
      resolver: ContentResolver,
      uri: Uri,
      column: String,
      function: (Cursor, Int) -> T?,
      selection: String? = null,
      selectionArgs: Array<String>? = null,
      sortOrder: String? = null): T? {
      return withContext(Dispatchers.IO) {
        return@withContext resolver.query(
          uri,
          arrayOf(column),
          selection,
          selectionArgs,
          sortOrder
        )?.use {
          // Throws CancellationException if cancelled during the query, and use still closes the
          // cursor.
          ensureActive()

          // Throws IllegalArgumentException if the column is absent.
          val index = it.getColumnIndexOrThrow(column)
          // Only the first row is read. An empty cursor yields null, as does a null cursor.
          if (it.moveToFirst()) {
            return@use function(it, index)
          }

          return@use null
        }
      }
    }
  }
}
