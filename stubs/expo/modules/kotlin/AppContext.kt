// Stand-in for Expo's AppContext together with the module host around it (Expo's module runtime
// needs a JavaScript engine that doesn't run here). It creates the app's modules, calls their
// functions by name with arguments as JavaScript would, hands them activity results, destroys them,
// and passes the events they send to a listener.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AppContext(
    /** Null stands for a React context that has been lost. */
    var reactContext: Context?,
    private val activityProvider: () -> Activity? = { null },
) {
    /** Receives (module name, event name, body) for every event a module sends. */
    var eventListener: ((String, String, Map<String, Any?>?) -> Unit)? = null

    private val modules = linkedMapOf<String, Pair<Module, ModuleDefinitionData>>()

    val moduleNames: List<String>
        get() = modules.keys.toList()

    val currentActivity: Activity?
        get() = activityProvider()

    val throwingActivity: Activity
        get() = currentActivity ?: throw Exceptions.MissingActivity()

    /** No dialog is shown here: asking answers what the app has been granted. */
    val permissions: Permissions = object : Permissions {
        override fun hasGrantedPermissions(vararg permissions: String) = permissions.all {
            reactContext?.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }

        override fun askForPermissions(responseListener: (Boolean) -> Unit, vararg permissions: String) =
            responseListener(hasGrantedPermissions(*permissions))
    }

    fun createModules(classes: List<Class<out Module>>) {
        for (moduleClass in classes) {
            val module = moduleClass.getDeclaredConstructor().newInstance()
            module.appContext = this
            val definition = module.definition()
            modules[definition.name] = module to definition
            definition.onCreate?.invoke()
        }
    }

    /**
     * A plain function answers at once; an async one answers with a Deferred that completes as its
     * promise does. Async bodies start on the calling thread and go on where they resume.
     */
    fun callFunction(moduleName: String, functionName: String, vararg args: Any?): Any? {
        val function = modules.getValue(moduleName).second.functions.getValue(functionName)
        if (!function.isAsync) return runBlocking { function.body(args.toList(), null) }
        val result = CompletableDeferred<Any?>()
        val promise = object : Promise {
            override fun resolve(value: Any?) {
                result.complete(value)
            }

            override fun reject(code: String, message: String?, cause: Throwable?) {
                result.completeExceptionally(CodedException(code, message, cause))
            }
        }
        CoroutineScope(Dispatchers.Unconfined).launch {
            try {
                val value = function.body(args.toList(), promise)
                if (!function.takesPromise) promise.resolve(value)
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result as Deferred<Any?>
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        val payload = OnActivityResultPayload(requestCode, resultCode, data)
        modules.values.forEach { (_, definition) -> definition.onActivityResult?.invoke(activity, payload) }
    }

    fun destroy() {
        modules.values.forEach { (_, definition) -> definition.onDestroy?.invoke() }
        modules.clear()
    }

    internal fun onEvent(module: Module, name: String, body: Map<String, Any?>?) {
        val moduleName = modules.entries.firstOrNull { it.value.first === module }?.key ?: return
        eventListener?.invoke(moduleName, name, body)
    }
}
