/*
 * Holds one image loader privately; its empty companion adds no members.
 */
package progress

import app.imageloader.RealImageLoader

class SketchHolder(private val sketch: RealImageLoader) {
    companion object
}
