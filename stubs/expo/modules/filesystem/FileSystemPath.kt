// Stand-in for expo-file-system's path type.
package expo.modules.filesystem

import java.io.File

open class FileSystemPath(val file: File)
