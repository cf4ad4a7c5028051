package display

/**
 * How an image fills its bounds. CENTER_CROP scales it, keeping its aspect ratio, until it covers
 * the bounds, and centres it; what lies outside is cut off.
 */
enum class ScaleMode {
    CENTER_CROP,
}
