/*
 * Robolectric tests for small app pieces: the ML Kit component factories wired into a
 * ComponentRuntime, the package cleanup task, the image-picker contract options, JsonArrayReader,
 * and CursorQuery. CursorQuery reads through the content provider defined here. The typed helper
 * casts each raw factory to the generic type that Component.builder expects.
 */
package app.ads

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.content.CursorQuery
import app.core.PackageCleaner
import app.factory.CustomRemoteModelManagerFactory
import app.factory.CloseGuardFactory
import app.factory.RemoteModelManagerRegistrationFactory
import app.factory.MlKitThreadPoolFactory
import app.factory.ModelFileHelperFactory
import app.factory.RemoteModelManagerFactory
import app.factory.CleanerFactory
import app.factory.ExecutorSelectorFactory
import app.imagepicker.CameraContractOptions
import app.imagepicker.CropImageContractOptions
import app.json.JsonArrayReader
import app.request.AdRequest
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRuntime
import com.google.firebase.components.Dependency
import com.google.mlkit.common.internal.model.zzg
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.common.sdkinternal.Cleaner
import com.google.mlkit.common.sdkinternal.CloseGuard
import com.google.mlkit.common.sdkinternal.ExecutorSelector
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.common.sdkinternal.MlKitThreadPool
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper
import expo.modules.imagepicker.ImagePickerOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Answers by the URI's last path segment. "rows" gives two rows, "empty" gives the column with no
 * rows, and any other segment gives null, so CursorQuery meets each of these cases.
 */
class RowsProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? =
        when (uri.lastPathSegment) {
            "rows" -> MatrixCursor(arrayOf("name")).apply { addRow(arrayOf("first")); addRow(arrayOf("second")) }
            "empty" -> MatrixCursor(arrayOf("name"))
            else -> null
        }
    /**
     * The write and type methods do nothing, as the provider is only queried.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** The app's factories are raw, as ML Kit's own registrar (Java) uses them. */
@Suppress("UNCHECKED_CAST")
private fun <T> ComponentFactory<*>.typed() = this as ComponentFactory<T>

@RunWith(RobolectricTestRunner::class)
class SmallPartsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mlKitFactoriesBuildTheirComponentsInsideAComponentRuntime() {
        // This context is registered below as a ready instance, and ModelFileHelper and zzg
        // declare it as required.
        val mlKitContext = MlKitContext.initializeIfNeeded(app, emptyList())
        val registration = RemoteModelManager.RemoteModelManagerRegistration::class.java
        // The executor runs each task at once on the calling thread. Each component declares the
        // dependencies its factory reaches for: required for get, requiredProvider for
        // getProvider, setOf for the registration set. A factory can reach only what its component
        // declares.
        val runtime = ComponentRuntime.builder { it.run() }
            .addComponent(Component.of(mlKitContext, MlKitContext::class.java))
            .addComponent(Component.builder(ModelFileHelper::class.java).add(Dependency.required(MlKitContext::class.java)).factory(ModelFileHelperFactory().typed()).build())
            .addComponent(Component.builder(MlKitThreadPool::class.java).factory(MlKitThreadPoolFactory().typed()).build())
            .addComponent(Component.builder(ExecutorSelector::class.java).add(Dependency.requiredProvider(MlKitThreadPool::class.java)).factory(ExecutorSelectorFactory().typed()).build())
            .addComponent(Component.builder(Cleaner::class.java).factory(CleanerFactory().typed()).build())
            .addComponent(Component.builder(CloseGuard.Factory::class.java).add(Dependency.required(Cleaner::class.java)).factory(CloseGuardFactory().typed()).build())
            .addComponent(Component.builder(zzg::class.java).add(Dependency.required(MlKitContext::class.java)).factory(CustomRemoteModelManagerFactory().typed()).build())
            .addComponent(Component.intoSetBuilder(registration).add(Dependency.requiredProvider(zzg::class.java)).factory(RemoteModelManagerRegistrationFactory().typed()).build())
            .addComponent(Component.builder(RemoteModelManager::class.java).add(Dependency.setOf(registration)).factory(RemoteModelManagerFactory().typed()).build())
            .build()

        // The runtime gives out one MlKitThreadPool instance, so with a null argument the selector
        // is expected to fall back to that same pool.
        assertSame(runtime.get(MlKitThreadPool::class.java), runtime.get(ExecutorSelector::class.java).getExecutorToUse(null))
        // A non-empty model directory path shows the helper was built around a usable
        // MlKitContext.
        assertTrue(runtime.get(ModelFileHelper::class.java).getModelDirUnsafe("m", com.google.mlkit.common.sdkinternal.ModelType.CUSTOM, false).path.isNotEmpty())
        assertTrue(runtime.get(CloseGuard.Factory::class.java) is CloseGuard.Factory)
        // The set holds exactly the one registration added through intoSetBuilder.
        assertEquals(1, runtime.setOf(registration).size)
        assertTrue(runtime.get(RemoteModelManager::class.java) is RemoteModelManager)
    }

    @Test
    fun cleanupTaskCleansThisPackageForTheRequestKeyReadWhenItRuns() {
        val request = AdRequest("first")
        val task = PackageCleanupTask(AdManager(), app, request)
        // The key changes after the task is built, and the cleaned entry ends in second. This
        // shows the task reads request.key when it runs, not when it is made.
        request.key = "second"
        task.run()
        assertEquals("${app.packageName}/second", PackageCleaner.cleaned.last())
    }

    @Test
    fun contractOptionsAreValues() {
        val options = ImagePickerOptions(allowsEditing = true)
        assertEquals(CameraContractOptions("file://a", options), CameraContractOptions("file://a", ImagePickerOptions(allowsEditing = true)))
        assertEquals(CameraContractOptions("file://a", options).hashCode(), CameraContractOptions("file://a", options).hashCode())
        assertNotEquals(CameraContractOptions("file://a", options), CameraContractOptions("file://b", options))
        assertNotEquals(CropImageContractOptions("file://a", options), CropImageContractOptions("file://a", ImagePickerOptions()))
        assertThrows(NullPointerException::class.java) { CropImageContractOptions(null, options) }
    }

    @Test
    fun jsonArrayReaderReadsInOrderWithDefaultsPastTheEnd() {
        // 20000000000 exceeds the Int range, so it is read with readLong.
        val reader = JsonArrayReader("""[7, 20000000000, "s"]""")
        // Reads past the last element give 0, 0L or null instead of throwing.
        assertEquals(listOf<Any?>(7, 20000000000L, "s", 0, 0L, null), listOf(reader.readInt(), reader.readLong(), reader.readString(), reader.readInt(), reader.readLong(), reader.readString()))
        // A reader made without text starts empty and builds JSON from appends. Its reads still
        // find no element, so readInt gives 0.
        val writer = JsonArrayReader()
        writer.appendInt(5)
        writer.appendString("x")
        assertEquals("""[5,"x"]""", writer.toJsonString())
        assertEquals(0, writer.readInt())
    }

    @Test
    fun cursorQueryReadsTheFirstRowsColumn() = runBlocking {
        Robolectric.setupContentProvider(RowsProvider::class.java, "rows.test")
        suspend fun query(path: String, column: String = "name") =
            CursorQuery.query(app.contentResolver, Uri.parse("content://rows.test/$path"), column, { cursor, index -> cursor.getString(index) })
        assertEquals("first", query("rows"))
        // An empty cursor and a null cursor both give null rather than failing.
        assertNull(query("empty"))
        assertNull(query("none"))
        // Asking for a column the cursor lacks fails with IllegalArgumentException instead of
        // returning null.
        assertTrue(runCatching { query("rows", column = "age") }.exceptionOrNull() is IllegalArgumentException)
    }
}
