// Stand-in for Expo's AsyncFunction(name) Coroutine { }: an async function with a suspending body.
package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.FunctionDefinition
import expo.modules.kotlin.modules.ModuleDefinitionBuilder

class AsyncFunctionBuilder(val builder: ModuleDefinitionBuilder, val name: String)

@Suppress("FunctionName")
infix fun <R> AsyncFunctionBuilder.Coroutine(block: suspend () -> R) {
    builder.functions[name] = FunctionDefinition(true, { _, _ -> block() })
}
