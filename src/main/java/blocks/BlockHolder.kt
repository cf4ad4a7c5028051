/*
 * Abstract wrapper holding one two-argument function; only the class body can construct it.
 */
package blocks

abstract class BlockHolder private constructor(val block: Function2<*, *, *>) {
    companion object
}
