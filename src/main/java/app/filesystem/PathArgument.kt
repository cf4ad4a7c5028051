/*
 * Models a path argument as either absent or one fixed FileSystemPath.
 */
package app.filesystem

import expo.modules.filesystem.FileSystemPath

internal sealed class PathArgument {
    /**
     * Singleton marking that no path was given.
     */
    object NoPath : PathArgument()
    class FixedPath(val path: FileSystemPath) : PathArgument()
}
