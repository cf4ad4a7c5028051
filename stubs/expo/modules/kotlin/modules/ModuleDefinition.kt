// Stand-in for Expo's module definition DSL: it keeps what a module declares, for AppContext to run.
package expo.modules.kotlin.modules

import android.app.Activity
import expo.modules.kotlin.Promise
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.functions.AsyncFunctionBuilder

/** A function as JavaScript calls it: its arguments, and the promise of an async one. */
class FunctionDefinition(
    val isAsync: Boolean,
    val body: suspend (args: List<Any?>, promise: Promise?) -> Any?,
    val takesPromise: Boolean = false,
)

class ModuleDefinitionData(
    val name: String,
    val functions: Map<String, FunctionDefinition>,
    val onCreate: (() -> Unit)?,
    val onDestroy: (() -> Unit)?,
    val onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)?,
)

class ModuleDefinitionBuilder {
    private var name: String? = null
    private var onCreate: (() -> Unit)? = null
    private var onDestroy: (() -> Unit)? = null
    private var onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)? = null
    val functions = mutableMapOf<String, FunctionDefinition>()

    fun Name(name: String) {
        this.name = name
    }

    /** Events need no declaration here: a module's sendEvent reaches the host's listener. */
    @Suppress("UNUSED_PARAMETER")
    fun Events(vararg events: String) {
    }

    fun OnCreate(body: () -> Unit) {
        onCreate = body
    }

    fun OnDestroy(body: () -> Unit) {
        onDestroy = body
    }

    fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
        onActivityResult = body
    }

    fun Function(name: String, body: () -> Any?) {
        functions[name] = FunctionDefinition(false, { _, _ -> body() })
    }

    fun AsyncFunction(name: String, body: () -> Any?) {
        functions[name] = FunctionDefinition(true, { _, _ -> body() })
    }

    inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0) -> Any?) {
        functions[name] = if (P0::class == Promise::class) {
            FunctionDefinition(true, { _, promise -> body(promise as P0) }, takesPromise = true)
        } else {
            // An argument of another type throws ClassCastException here, while Expo converts the
            // JavaScript value to P0 and rejects with a coded error when it doesn't fit.
            FunctionDefinition(true, { args, _ -> body(args[0] as P0) })
        }
    }

    inline fun <reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> Any?) {
        // A Promise as second parameter is cast from the second argument here, while Expo hands
        // such a function the call's promise.
        functions[name] = FunctionDefinition(true, { args, _ -> body(args[0] as P0, args[1] as P1) })
    }

    fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

    fun build() = ModuleDefinitionData(
        requireNotNull(name) { "A module needs a Name" }, functions.toMap(), onCreate, onDestroy, onActivityResult
    )
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
